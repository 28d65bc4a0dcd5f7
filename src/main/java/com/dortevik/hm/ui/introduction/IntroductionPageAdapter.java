/*
 * Gives the introduction pager five pages, each an IntroductionFragment whose page number is its
 * position.
 */
package com.dortevik.hm.ui.introduction;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class IntroductionPageAdapter
        extends FragmentPagerAdapter {

    IntroductionPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return IntroductionFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 5;
    }

}
