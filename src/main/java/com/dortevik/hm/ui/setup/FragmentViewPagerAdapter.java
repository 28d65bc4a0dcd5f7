package com.dortevik.hm.ui.setup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.w_2;

import java.util.ArrayList;

import v9.l_2;

/**
 * Pages and titles live in two parallel lists. addFragment is the only writer and appends to both,
 * so index i in one always matches index i in the other.
 */
public final class FragmentViewPagerAdapter extends w_2 {
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public FragmentViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        l_2.e(fragmentManager, "fm");
    }

    // Default-argument bridge: bit 2 of the mask means the title was omitted and an empty one is used.
    public static void addFragment$default(FragmentViewPagerAdapter adapter, Fragment fragment, String title, int mask, Object unused) {
        adapter.addFragment(fragment, (mask & 2) != 0 ? "" : title);
    }

    @Override
    public int e() {
        return this.fragments.size();
    }

    @Override
    public Fragment v(int i) {
        Fragment fragment = this.fragments.get(i);
        l_2.d(fragment, "get(...)");
        return fragment;
    }

    @Override
    public int f(Object object) {
        l_2.e(object, "object");
        // PagerAdapter.POSITION_NONE: pages are always recreated
        return -2;
    }

    @Override
    public CharSequence g(int i) {
        String str = this.titles.get(i);
        l_2.d(str, "get(...)");
        return str;
    }

    /**
     * Appends one page. Duplicates are not checked, so adding the same fragment twice yields two
     * pages.
     */
    public final void addFragment(Fragment fragment, String str) {
        l_2.e(fragment, "fragment");
        l_2.e(str, "title");
        this.fragments.add(fragment);
        this.titles.add(str);
    }
}
