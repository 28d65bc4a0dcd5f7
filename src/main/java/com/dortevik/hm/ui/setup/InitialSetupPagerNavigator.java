/*
 * Moves the setup pager forward from a given page, 0 to 1 to 2 to 4, skipping page 3. Leaving page
 * 4 opens the home screen and closes the setup activity; any other page, including 3 and 5, does
 * nothing.
 */
package com.dortevik.hm.ui.setup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dortevik.hm.ui.home.HomeActivity;

public final class InitialSetupPagerNavigator {
    private final ViewPager viewPager;
    private final AppCompatActivity activity;

    public InitialSetupPagerNavigator(final ViewPager viewPager,
                                      final AppCompatActivity activity) {
        this.viewPager = viewPager;
        this.activity = activity;
    }

    public void navigateFrom(final int page) {
        switch (page) {
            case 0:
                setPage(1);
                break;
            case 1:
                setPage(2);
                break;
            case 2:
                setPage(4);
                break;
            case 4:
                goHome();
                break;
            default:
                break;
        }
    }

    public void setPage(final int page) {
        viewPager.setCurrentItem(page);
    }

    public void goHome() {
        HomeActivity.start(activity);
        // Finishing after starting home removes the setup screen, so going back does not return to
        // it.
        activity.finish();
    }
}
