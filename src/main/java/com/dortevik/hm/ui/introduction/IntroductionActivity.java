/*
 * Runs the first-launch introduction as a pager of IntroductionFragment pages, with one indicator
 * dot per page and a next button. Selecting a page updates the dots and, on the last page, turns
 * the button into a done button. Tapping the button moves one page forward, or on the last page
 * records that the introduction was shown and opens login. onCreate must build the views before it
 * marks the first dot, because dots are created in setupViews.
 */
package com.dortevik.hm.ui.introduction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.ui.common.BaseActivity;
import com.dortevik.hm.ui.login.LoginActivity;

public class IntroductionActivity
        extends BaseActivity {

    private IntroductionPageAdapter pageAdapter;
    /**
     * Holds one dot per adapter page, so any index passed to updateIndicators has to be below the
     * page count.
     */
    private ImageView[] dots;
    private Button nextButton;
    private ViewPager pager;
    private LinearLayout dotsLayout;

    /**
     * Resets every dot to inactive, then marks only the selected one active, so exactly one dot is
     * active at a time.
     */
    private void updateIndicators(int position) {
        if (dots.length > 0) {
            for (int i = 0, length = dots.length; i < length; i++) {
                dots[i].setImageDrawable(ContextCompat.getDrawable(
                        getApplicationContext(), R.drawable.page_indicator_inactive));
            }

            dots[position].setImageDrawable(ContextCompat.getDrawable(
                    getApplicationContext(), R.drawable.page_indicator_active));
        }
    }

    private void setupWindow() {
        Window window = getWindow();

        // Dark status bar icons over a transparent status bar that the window draws itself.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private void setupViews() {
        pager = findViewById(R.id.introduction_view_pager);
        dotsLayout = findViewById(R.id.introduction_dots);
        nextButton = findViewById(R.id.introduction_next);


        pageAdapter = new IntroductionPageAdapter(getSupportFragmentManager());
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                updateIndicators(index);

                // Only the last index, 4 with five pages, gets the done text, background and white
                // text. Every other page gets the next styling.
                if (index == pageAdapter.getCount() - 1) {
                    nextButton.setText(getString(R.string.done));
                    nextButton.setBackground(ContextCompat.getDrawable(
                            getApplicationContext(), R.drawable.selector_introduction_button_done));
                    nextButton.setTextColor(ContextCompat.getColor(
                            getApplicationContext(), R.color.colorWhite));
                } else {
                    nextButton.setText(getString(R.string.next));
                    nextButton.setBackground(ContextCompat.getDrawable(
                            getApplicationContext(), R.drawable.selector_introduction_button_next));
                    nextButton.setTextColor(ContextCompat.getColor(
                            getApplicationContext(), R.color.colorAccent));
                }
            }

            @Override
            public void onPageScrollStateChanged(int index) { }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, from page 2 the next index is 3 and the pager moves. From page 4
                // the index is 5, which equals the count, so the introduction finishes.
                int next = pager.getCurrentItem() + 1;

                if (next < pageAdapter.getCount()) {
                    pager.setCurrentItem(next);
                } else {
                    finishIntroduction();
                }
            }
        });

        dots = new ImageView[pageAdapter.getCount()];
        // Clears the container first, so it ends up with exactly one dot per page.
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // Every dot after the first gets a start margin, which spaces them without a gap
            // before the first dot.
            if (i > 0) {
                params.setMarginStart(getResources()
                        .getDimensionPixelSize(R.dimen.introduction_dots_left_margin));
            }

            dotsLayout.addView(dots[i], params);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, IntroductionActivity.class);
        context.startActivity(intent);
    }

    /**
     * Stores the shown flag before opening login, so the preference is saved even though this
     * activity finishes straight away.
     */
    private void finishIntroduction() {
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");

        storageManager.getPreferenceHelper().putBoolean("is_introduction_screen_shown", true);

        LoginActivity.launch(this);
        finish();
        // A 0 for both animations removes the transition between this screen and login.
        overridePendingTransition(0, 0);
    }

    // ********************************************************************************************
    // START OF LIFECYCLE
    // ********************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        setupWindow();
        setupViews();
        // Selects the first dot here, since onPageSelected reports page changes and is not relied
        // on for the first page.
        updateIndicators(0);
    }
    // ********************************************************************************************
    // END OF LIFECYCLE
    // ********************************************************************************************

}
