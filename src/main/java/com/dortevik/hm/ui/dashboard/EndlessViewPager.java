/*
 * Pager that starts deep inside EndlessPagerAdapter's repeated range so the user can swipe either
 * way. setCurrentItem shifts a requested item by realCount * 50, which lands on a position of the
 * same mode. Saved pager state is discarded on restore.
 */
package com.dortevik.hm.ui.dashboard;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.dortevik.hm.ui.common.ViewPagerFixed;

public class EndlessViewPager extends ViewPagerFixed {
    public EndlessViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getOffsetAmount() {
        // The adapter must be an EndlessPagerAdapter; the offset is a multiple of the mode count,
        // so adding it leaves the folded mode index unchanged.
        EndlessPagerAdapter adapter = (EndlessPagerAdapter) getAdapter();
        if (adapter.getCount() == 0) {
            return 0;
        }
        return adapter.getRealCount() * 50;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = getAdapter().getCount();
        if (count == 0) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }

        // With 3 modes, count is 200 and the offset is 150, so item 2 becomes 152 and 152 % 3 = 2.
        // No call is made when the pager is already at that position.
        int itemPosition = getOffsetAmount() + item % count;
        if (super.getCurrentItem() != itemPosition) {
            super.setCurrentItem(itemPosition, smoothScroll);
        }
    }

    @Override
    public int getCurrentItem() {
        // Returns the raw pager position, for example 152, not the mode index; getRealPosition
        // maps it back to a mode.
        EndlessPagerAdapter adapter = (EndlessPagerAdapter) getAdapter();
        if (adapter.getCount() == 0) {
            return super.getCurrentItem();
        } else {
            return super.getCurrentItem();
        }
    }

    // The saved pager state is not restored
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);
    }

    @Override
    public void setCurrentItem(int item) {
        // Always jumps without smooth scrolling.
        setCurrentItem(item, false);
    }
}
