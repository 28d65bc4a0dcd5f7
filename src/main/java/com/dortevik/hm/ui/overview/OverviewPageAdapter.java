/*
 * Supplies the overview pager with a fixed three pages, creating an OverviewFragment for each
 * index from 0 to 2 when asked.
 */
package com.dortevik.hm.ui.overview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * PageAdapter for ViewPager.
 */
class OverviewPageAdapter extends FragmentPagerAdapter {
    OverviewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return OverviewFragment.newInstance(i);
    }

    @Override
    public int getCount() {
        // OverviewActivity sizes the dot row and decides the last page from this count.
        return 3;
    }
}
