/*
 * Shows a three-page introduction in a ViewPager with a row of dot indicators and a Next button,
 * drawn under a transparent status bar. onCreate inflates the layout, applies the fullscreen
 * flags, builds the pager, button and dots in setupViews, and then highlights the first dot.
 * setupViews must run before updateDots, because it creates the dot array. Changing page repaints
 * the dots and turns the button into Done on the last page. Pressing Done stores a shown flag in
 * preferences, sets RESULT_OK and finishes, ending the flow that start() began.
 */
package com.dortevik.hm.ui.overview;

import android.app.Activity;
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

/**
 * Introduction Activity.
 */
public class OverviewActivity extends BaseActivity {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button nextButton;
    private OverviewPageAdapter pageAdapter;

    /**
     * Holds one ImageView per page in page order, sized from pageAdapter.getCount() in setupViews,
     * so index i is the dot for page i.
     */
    private ImageView[] dotViews;

    /**
     * On page select listener calls this function when page is selected.
     * @param position position of selected page
     */
    private void updateDots(int position){
        // Skips an empty array. Otherwise position must lie within 0 to length-1, or the lookup
        // after the loop throws.
        if (dotViews.length > 0) {
            for (ImageView dotView : dotViews) {
                // Resets every dot to inactive, then marks one as active. For position 2 of 3,
                // dots 0 and 1 end inactive and dot 2 ends active.
                dotView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.page_indicator_inactive));
            }
            dotViews[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.page_indicator_active));
        }
    }

    /**
     * Make Activity in fullscreen mode.
     */
    private void setFullscreen(){
        Window window = getWindow();
        View decorView = window.getDecorView();
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets the content extend under the status
        // bar. LIGHT_STATUS_BAR requests dark status bar icons.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
        // This flag is required for setStatusBarColor to take effect. The transparent color then
        // lets the layout show through behind the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Create Intent to start current Activity.
     * @param caller calling Context.
     * @return created Intent for Activity
     */
    private static Intent createIntent(Context caller){
        return new Intent(caller, OverviewActivity.class);
    }

    private void setupViews(){
        viewPager = findViewById(R.id.overview_view_pager);
        dotsLayout = findViewById(R.id.overview_dots);
        nextButton = findViewById(R.id.overview_next);
        pageAdapter = new OverviewPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                updateDots(i);
                // With a count of 3, page 2 is the last page, so it alone gets the Done text,
                // background and white text. The other pages restore the Next style, which matters
                // when the user swipes back from the last page.
                if (i == pageAdapter.getCount()-1) {
                    nextButton.setText(getString(R.string.done));
                    nextButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_introduction_button_done));
                    nextButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                } else {
                    nextButton.setText(getString(R.string.next));
                    nextButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_introduction_button_next));
                    nextButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageScrollStateChanged(int i) {}
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: on page 1, nextItem is 2, which is below 3, so the pager advances. On
                // page 2, nextItem is 3, which is not below 3, so the overview is marked as shown.
                int nextItem = viewPager.getCurrentItem()+1;
                if(nextItem < pageAdapter.getCount()){
                    viewPager.setCurrentItem(nextItem);
                } else {
                    markOverviewShown();
                }
            }
        });

        dotViews = new ImageView[pageAdapter.getCount()];
        // Clears any views the layout already held, so only the dots generated here remain.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first dot gets no start margin, so the spacing appears only between dots.
            if (i > 0) {
                params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.overview_dots_left_margin));
            }
            dotsLayout.addView(dotViews[i], params);
        }

    }

    /**
     * Save introduction shown flag in preference and finish current Activity.
     */
    private void markOverviewShown(){
        IStorageManager storageManager = (IStorageManager)ServiceManager.getInstance().getManager("storage");
        // Uses the manager registered under "storage" in ServiceManager, cast to IStorageManager.
        // The "is_overview_screen_shown" flag is written as true.
        storageManager.getPreferenceHelper().putBoolean("is_overview_screen_shown", true);
        // RESULT_OK is set only here, with an Intent carrying no extras.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);
        setFullscreen();
        setupViews();
        // ViewPager does not call onPageSelected for the initial page, so the first dot is
        // highlighted directly here.
        updateDots(0);
    }

    /**
     * Start current Activity for a result.
     * @param caller Activity used as caller to start this
     */
    public static void start(Activity caller){
        // Request code 999 lets the caller pick out this result in its onActivityResult.
        caller.startActivityForResult(createIntent(caller), 999);
    }
}
