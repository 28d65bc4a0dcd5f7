package com.dortevik.hm.ui.overview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.w_2;

/**
 * PageAdapter for ViewPager.
 */
class OverviewPageAdapter extends w_2 {
    OverviewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Each position gets a fresh fragment keyed by its page number.
     */
    @Override
    public Fragment v(int i) {
        return OverviewFragment.newInstance(i);
    }

    /**
     * Must stay in step with the three pages handled in OverviewFragment.
     */
    @Override
    public int e() {
        return 3;
    }
}
