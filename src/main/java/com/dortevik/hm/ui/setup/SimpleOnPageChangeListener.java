/*
 * Gives all three ViewPager page callbacks empty default bodies, so a listener overrides only the
 * ones it needs. DefaultImpls holds static no-op versions of two of them that take the listener as
 * an explicit first argument.
 */
package com.dortevik.hm.ui.setup;

import androidx.viewpager.widget.ViewPager;

public interface SimpleOnPageChangeListener extends ViewPager.OnPageChangeListener {

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    default void onPageSelected(int position) {
    }

    @Override
    default void onPageScrollStateChanged(int state) {
    }

    final class DefaultImpls {

        public static void onPageScrolled(SimpleOnPageChangeListener $this, int position, float positionOffset, int positionOffsetPixels) {
        }

        public static void onPageSelected(SimpleOnPageChangeListener $this, int position) {
        }
    }
}
