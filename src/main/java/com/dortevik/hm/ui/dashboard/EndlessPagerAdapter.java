/*
 * Supplies pages for a pager that appears to wrap around. Each mode gets one Page built from a
 * layout and three layers chosen by its type, and the pager count repeats the mode list many
 * times, with getRealPosition mapping any pager position back onto a mode index. setModes rebuilds
 * the pages and refreshes the pager. instantiateItem and destroyItem attach and detach the views
 * the pages produce, and getPageTitle names each position after its mode.
 */
package com.dortevik.hm.ui.dashboard;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Mode;

import java.util.ArrayList;
import java.util.List;

class EndlessPagerAdapter extends PagerAdapter {
    private List<Mode> modes;
    private List<Page> pages;

    EndlessPagerAdapter(List<Mode> modes) {
        this.modes = modes;
        pages = new ArrayList<>();
        rebuildPages();
    }

    /**
     * Builds one page per mode in list order, so page index i matches mode index i, which
     * getRealPosition relies on.
     */
    private void rebuildPages() {
        pages.clear();
        for (Mode mode : modes) {
            Page.NestedView nestedView = createPage(mode.getType());
            Page page = new Page(nestedView);
            pages.add(page);
        }
    }

    /**
     * Each known type maps to its own layout and its own three layer ids, all with the factors
     * -0.2, -0.5 and -0.8; any other type uses the custom layout.
     */
    private Page.NestedView createPage(Mode.Type type) {
        int layoutId;
        Layer[] layers;
        switch (type) {
            case HOME:
                layers = new Layer[]{
                        Layer.create(R.id.home_hills, -0.2f),
                        Layer.create(R.id.home_big_trees, -0.5f),
                        Layer.create(R.id.home_trees, -0.8f)
                };
                layoutId = R.layout.layout_layers_home;
                break;
            case NIGHT:
                layers = new Layer[]{
                        Layer.create(R.id.night_hills, -0.2f),
                        Layer.create(R.id.night_big_trees, -0.5f),
                        Layer.create(R.id.night_trees, -0.8f)
                };
                layoutId = R.layout.layout_layers_night;
                break;
            case AWAY:
                layers = new Layer[]{
                        Layer.create(R.id.away_hills, -0.2f),
                        Layer.create(R.id.away_big_trees, -0.5f),
                        Layer.create(R.id.away_trees, -0.8f)
                };
                layoutId = R.layout.layout_layers_away;
                break;
            case VACATION:
                layers = new Layer[]{
                        Layer.create(R.id.vacation_hills, -0.2f),
                        Layer.create(R.id.vacation_big_trees, -0.5f),
                        Layer.create(R.id.vacation_trees, -0.8f)
                };
                layoutId = R.layout.layout_layers_vacation;
                break;
            case OFF:
                layers = new Layer[]{
                        Layer.create(R.id.off_hills, -0.2f),
                        Layer.create(R.id.off_big_trees, -0.5f),
                        Layer.create(R.id.off_trees, -0.8f)
                };
                layoutId = R.layout.layout_layers_off;
                break;
            default:
                layers = new Layer[]{
                        Layer.create(R.id.custom_hills, -0.2f),
                        Layer.create(R.id.custom_big_trees, -0.5f),
                        Layer.create(R.id.custom_trees, -0.8f)
                };
                layoutId = R.layout.layout_layers_custom;
                break;
        }
        return new Page.NestedView(layoutId, layers);
    }

    public void setModes(List<Mode> modes) {
        // The list is kept by reference, not copied, and the pages are rebuilt from it before the
        // pager is told to refresh.
        this.modes = modes;
        rebuildPages();
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem.
        container.removeView((View) object);
        // With few modes the same page view is shown again, so it is attached once more
        if (getRealCount() < 4) {
            instantiateItem(container, getRealPosition(position));
        }
    }

    @Override
    public int getCount() {
        // For example, 3 modes give (3 + 1) * 50 = 200 positions; an empty list gives 0.
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        } else {
            // The modes are repeated so the pager appears endless
            return (realCount + 1) * 50;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns an empty title when modes is null, when the folded index is out of range, or
        // when that entry is null.
        return modes != null && modes.size() > getRealPosition(position) && modes.get(getRealPosition(position)) != null
                ? modes.get(getRealPosition(position)).getName() : "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With no pages, nothing is added and null is returned.
        if (pages.isEmpty()) {
            return null;
        }
        // Every position that folds to the same mode uses the same Page; with 3 modes, positions
        // 1, 4 and 7 all use page 1. Its view may therefore still be attached, so it is removed
        // from the container before being added again.
        View view = pages.get(getRealPosition(position)).inflate(container);
        if (view.getParent() != null) {
            container.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public List<Mode> getModes() {
        return modes;
    }

    int getRealCount() {
        return modes.size();
    }

    // Maps a pager position onto an index in the mode list
    int getRealPosition(int position) {
        // For example, position 7 with 3 modes gives 1; with no modes the result is 0 instead of a
        // division by zero.
        return getRealCount() == 0 ? 0 : (position % getRealCount());
    }
}
