package com.dortevik.hm.ui.introduction;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.w_2;

/**
 * Supplies the five introduction pages by position.
 */
class IntroductionPageAdapter
        extends w_2 {

    IntroductionPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment v(int position) {
        return IntroductionFragment.newInstance(position);
    }

    @Override
    public int e() {
        // The fragment switch handles pages 0 to 4, so the count must match it.
        return 5;
    }

}
