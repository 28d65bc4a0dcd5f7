/*
 * Serves a list of fragments and their tab titles to a ViewPager. addFragment appends to two
 * parallel lists, so index i in getItem and getPageTitle refers to the same page, and getCount is
 * the size of the fragment list.
 */
package com.dortevik.hm.ui.setup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept the same length as titles by addFragment; ArrayList.get throws for any index outside 0
     * to size minus 1.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public FragmentViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        Intrinsics.checkNotNullParameter(fragmentManager, "fm");
    }

    // Default-argument bridge: bit 2 of the mask means the title was omitted and an empty one is used.
    public static void addFragment$default(FragmentViewPagerAdapter adapter, Fragment fragment, String title, int mask, Object unused) {
        adapter.addFragment(fragment, (mask & 2) != 0 ? "" : title);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = this.fragments.get(i);
        Intrinsics.checkNotNullExpressionValue(fragment, "get(...)");
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        Intrinsics.checkNotNullParameter(object, "object");
        // PagerAdapter.POSITION_NONE: pages are always recreated
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        String str = this.titles.get(i);
        Intrinsics.checkNotNullExpressionValue(str, "get(...)");
        return str;
    }

    /**
     * Both null checks run before either list changes, so a rejected call leaves the lists aligned
     * and page i keeps title i.
     */
    public final void addFragment(Fragment fragment, String str) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(str, "title");
        this.fragments.add(fragment);
        this.titles.add(str);
    }
}
