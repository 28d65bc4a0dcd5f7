/*
 * Dashboard header that shows the system's modes as a swipeable pager that wraps around, layered
 * over stacked background and foreground artwork, plus a status banner and a vacation banner.
 * Pager scroll callbacks drive updatePageFade, which cross-fades the artwork of the two modes on
 * either side of the swipe. The scroll-state handler and onPageSelected together decide when a
 * swipe has really landed on a new mode, then report it through OnHeaderListener. Taps on the
 * foreground layer go to the listener, and all other touches are forwarded to the pager. setModes
 * fills the name-keyed view maps before handing the modes to the adapter, so the fade finds views
 * for every mode the pager can show.
 */
package com.dortevik.hm.ui.dashboard;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.SwitchBackStatus;
import com.dortevik.hm.core.models.TeloStatus;
import com.dortevik.hm.ui.common.MaterialProgressBar;
import com.dortevik.hm.ui.geofence.SwitchBackDialogFragment;
import com.dortevik.hm.utils.HMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderView extends FrameLayout implements ViewPager.OnPageChangeListener {

    private static final String TAG = "HeaderView";
    /**
     * Receives taps and committed mode changes. It is called without a null check, so it has to be
     * set before the user can touch or swipe the header.
     */
    private OnHeaderListener headerListener;
    private TextView alertView;
    private EndlessViewPager viewPager;
    private EndlessPagerAdapter pagerAdapter;
    private ViewGroup headerLayout;
    private ViewGroup backgroundLayout;
    private ViewGroup foregroundLayout;
    private MaterialProgressBar modeSwitchProgress;
    private TextView offlineMessageView;
    // Tracks scroll state to determine a committed mode change (scroll has settled on a new mode)
    private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * True while a user drag is in progress or settling; onPageSelected reports a selection only
     * while it is set.
     */
    private boolean pageChangePending = false;
    /**
     * Read once from the "key_switch_back" preference at construction; when true, handleModeChange
     * returns at once and does nothing.
     */
    private boolean switchBackEnabled;
    private boolean switchBackActive;
    /**
     * The mode flagged as running when setModes last found one; onPageSelected compares its id so
     * that swiping back onto it reports nothing.
     */
    private Mode currentMode;
    /**
     * Maps a mode name to its background view inside headerLayout and is rebuilt by mapModeViews;
     * several names can point at one view, as all custom types do.
     */
    private Map<String, View> backgroundViews;
    private Map<String, View> foregroundViews;
    /**
     * The last mode the user swiped to. It is null until the first committed change, so that first
     * change can never open the switch-back dialog.
     */
    private Mode previousMode;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflates the header layout without attaching it, then wires the pager, tab strip and touch
     * forwarding, and adds the finished layout to this view as the last step.
     */
    private void initViews(Context context) {
        // Detector for tap events on header
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());

        headerLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_header, this, false);
        offlineMessageView = headerLayout.findViewById(R.id.dashboard_header_offline_message);
        alertView = headerLayout.findViewById(R.id.dashboard_alert);

        viewPager = headerLayout.findViewById(R.id.dashboard_header_view_pager);
        viewPager.setPageTransformer(true, new HeaderPageTransformer());
        // The pager starts with an empty mode list; setModes later fills this same adapter, which
        // it fetches back from the pager.
        EndlessPagerAdapter adapter = new EndlessPagerAdapter(new ArrayList<Mode>());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        PagerTabStrip tabStrip = headerLayout.findViewById(R.id.dashboard_header_pager_tab_strip);
        tabStrip.setTabIndicatorColorResource(R.color.colorGrayStrip);
        tabStrip.setBackgroundResource(R.color.colorGrayStrip);

        backgroundLayout = headerLayout.findViewById(R.id.dashboard_header_background);
        foregroundLayout = headerLayout.findViewById(R.id.dashboard_header_foreground);
        // Touches land on the foreground layer that sits above the pager, so this listener is what
        // makes both tapping and swiping work.
        foregroundLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Handle taps, otherwise pass the gesture to the view pager
                if (gestureDetector.onTouchEvent(motionEvent)) {
                    headerListener.onHeaderClicked();
                    return true;
                } else { // Guard against IllegalArgumentException thrown by the view pager
                    try {
                        // Non-tap events are replayed on the pager so swipes over the artwork
                        // still change pages; a dispatch that throws is logged and the touch is
                        // reported as not handled.
                        return viewPager.dispatchTouchEvent(motionEvent);
                    } catch (IllegalArgumentException e) {
                        HMLog.error(TAG, e.getMessage());
                    }
                }
                return false;
            }
        });

        modeSwitchProgress = headerLayout.findViewById(R.id.dashboard_header_change_current_mode_progress);
        IModesManager modesManager = (IModesManager) ServiceManager.getInstance().getManager("modes");
        // The progress indicator's starting visibility follows whether modes are enabled.
        if (modesManager.isModesEnabled()) {
            setModeSwitchProgressVisibility(VISIBLE);
        } else {
            setModeSwitchProgressVisibility(GONE);
        }

        // Handle switch back data from pref storage
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        switchBackEnabled = storageManager.getPreferenceHelper().getBoolean("key_switch_back", false);

        backgroundViews = new HashMap<>();
        foregroundViews = new HashMap<>();

        this.addView(headerLayout);
    }

    /**
     * Finds the mode flagged as running, remembers it and updates the vacation banner for it. If
     * several are flagged the last one wins; if none is, currentMode keeps its earlier value and
     * the pager index defaults to 0. The view maps are rebuilt before the adapter gets the list,
     * so a fade never meets an unmapped mode. The pager jumps to the running mode only when modes
     * are disabled.
     */
    public void setModes(List<Mode> modes) {
        int initialItem = 0;
        for (int i = 0, count = modes.size(); i < count; i++) {
            Mode mode = modes.get(i);
            if (mode.isRunCurrent()) {
                initialItem = i;
                currentMode = mode;
                updateVacationAlert(currentMode);
            }
        }
        pagerAdapter = (EndlessPagerAdapter) viewPager.getAdapter();
        mapModeViews(modes);
        pagerAdapter.setModes(modes);
        IModesManager modesManager = (IModesManager) ServiceManager.getInstance().getManager("modes");
        if (!modesManager.isModesEnabled()) {
            viewPager.setCurrentItem(initialItem);
        }
    }

    /**
     * By default the banner is shown only for OFFLINE or NEVER_WAS_ONLINE, with the matching text;
     * the maintenance mode can then override both. With maintenance OFF and the controller
     * BASE_BOOTING, the booting text is shown and the method returns at once, so the offline text
     * is not applied. Every listed upgrade case forces the banner visible with its own text,
     * whatever the connection. For example, a status that is neither offline value, combined with
     * TELO_UPGRADE, shows the upgrade text.
     */
    public void updateTeloStatus(TeloStatus.ConnectionStatus status, TeloStatus.ControllerConfigureStatus controllerConfigureStatus, TeloStatus.MaintenanceMode maintenanceMode) {
        int visibility = INVISIBLE;
        String msg = "";
        if (status == TeloStatus.ConnectionStatus.OFFLINE || status == TeloStatus.ConnectionStatus.NEVER_WAS_ONLINE) {
            visibility = VISIBLE;
        }
        switch (status) {
            case OFFLINE:
                msg = getResources().getString(R.string.dashboard_telo_is_offline);
                break;
            case NEVER_WAS_ONLINE:
                msg = getResources().getString(R.string.dashboard_telo_never_was_online);
                break;
            default:
                break;
        }
        switch (maintenanceMode) {
            case OFF:
                if (controllerConfigureStatus == TeloStatus.ControllerConfigureStatus.BASE_BOOTING) {
                    // Show the booting message
                    offlineMessageView.setVisibility(VISIBLE);
                    msg = getResources().getString(R.string.dashboard_telo_is_booting);
                    offlineMessageView.setText(msg);
                    return;
                }
                break;
            case OR_UPGRADE:
                visibility = VISIBLE;
                msg = getResources().getString(R.string.dashboard_telo_is_start_or_upgrade);
                break;
            case TELO_UPGRADE:
                visibility = VISIBLE;
                msg = getResources().getString(R.string.dashboard_telo_is_start_upgrade);
                break;
            case OR_UPGRADE_NOTIFIED:
                visibility = VISIBLE;
                msg = getResources().getString(R.string.dashboard_telo_is_start_upgrade);
                break;
            case TELO_UPGRADE_NOTIFIED:
                visibility = VISIBLE;
                msg = getResources().getString(R.string.dashboard_telo_is_start_upgrade);
                break;
            case TELO_AND_OR_STEP1_UPGRADE:
                visibility = VISIBLE;
                msg = getResources().getString(R.string.dashboard_telo_is_start_upgrade_step_1);
                break;
            case TELO_AND_OR_STEP2_UPGRADE:
                visibility = VISIBLE;
                msg = getResources().getString(R.string.dashboard_telo_is_start_upgrade_step_2);
                break;
            case TELO_AND_OR_STEP1_UPGRADE_NOTIFIED:
                visibility = VISIBLE;
                msg = getResources().getString(R.string.dashboard_telo_is_start_upgrade_step_1_notified);
                break;
            case TELO_AND_OR_STEP2_UPGRADE_NOTIFIED:
                visibility = VISIBLE;
                msg = getResources().getString(R.string.dashboard_telo_is_start_upgrade_step_2_notified);
                break;
        }
        setOfflineMessage(visibility, msg);
    }

    public void setOfflineMessage(int visibility, String msg) {
        offlineMessageView.setVisibility(visibility);
        offlineMessageView.setText(msg);
    }

    /**
     * Schedules the two-pass swipe hint on the pager's message queue, 500 ms from now; it does
     * nothing if the pager is missing.
     */
    public void playTutorialDelayed() {
        if (viewPager == null) {
            return;
        }
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTutorial(true);
            }
        }, 500l);
    }

    public void setHeaderListener(OnHeaderListener headerListener) {
        this.headerListener = headerListener;
    }

    public void setModeSwitchProgressVisibility(int visibility) {
        modeSwitchProgress.setVisibility(visibility);
    }

    /**
     * Tutorial that fake-drags the view pager one way, then back the other way
     */
    private void startTutorial(boolean scrollRight) {
        // The drag distance is a third of the pager width minus the padding on the side being
        // dragged from. For example, width 1080 and left padding 60 give 360 - 60 = 300 px,
        // covered in 325 ms. The listener turns the animated values into incremental fake drags
        // and ends the drag when the animation stops.
        int maxPagerScrollValue = viewPager.getWidth() / 3;
        int pagerOffset = scrollRight ? viewPager.getPaddingLeft() : viewPager.getPaddingRight();
        int range = maxPagerScrollValue - pagerOffset;
        ValueAnimator anim = ValueAnimator.ofInt(0, range);
        TutorialAnimListener listener = new TutorialAnimListener(this, viewPager, scrollRight);
        anim.addListener(listener);
        anim.addUpdateListener(listener);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(325l);
        // The fake drag must begin before the animator starts, because the listener drops every
        // update while the pager is not fake-dragging.
        viewPager.beginFakeDrag();
        anim.start();
    }

    /**
     * The banner is shown only for a vacation mode; a null mode hides it.
     */
    private void updateVacationAlert(Mode mode) {
        if (mode != null && mode.getType() == Mode.Type.VACATION) {
            alertView.setVisibility(View.VISIBLE);
            alertView.setText(getContext().getString(R.string.dashboard_header_vacation_mode));
        } else {
            alertView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Maps the adapter position to an index into the mode list, then fades between that mode
        // and the next one by the scroll fraction.
        EndlessPagerAdapter adapter = (EndlessPagerAdapter) viewPager.getAdapter();
        int currentPos = adapter.getRealPosition(position);
        updatePageFade(adapter, currentPos, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag beginning, or a drag being released into settling, marks a pending change;
        // settling back to idle clears it. A scroll started by setCurrentItem never passes through
        // DRAGGING, so it leaves the flag false and is not reported.
        if ((pageScrollState == ViewPager.SCROLL_STATE_IDLE && state == ViewPager.SCROLL_STATE_DRAGGING)
                || (pageScrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING)) {
            pageChangePending = true;
        } else if (pageScrollState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
            pageChangePending = false;
        }
        pageScrollState = state;
    }

    @Override
    public void onPageSelected(int position) {
        // The tutorial's fake drag also moves the pager through drag states, so any selection it
        // causes is ignored here.
        if (viewPager.isFakeDragging()) {
            return;
        }
        if (pageChangePending) {
            EndlessPagerAdapter adapter = (EndlessPagerAdapter) viewPager.getAdapter();
            // The adapter position is mapped back to the mode list; reselecting currentMode,
            // matched by id, reports nothing.
            Mode selectedMode = adapter.getModes().get(adapter.getRealPosition(position));
            if (currentMode != null) {
                if (currentMode.getId() == selectedMode.getId()) {
                    // Did nothing
                    return;
                }
                // Handle switch back logic
                handleModeChange(selectedMode);
                updateVacationAlert(currentMode);
            }
            // Any other committed selection is passed to the listener, including when no mode has
            // been marked current yet.
            headerListener.onModeSelected(selectedMode);
        }
    }

    /**
     * Does nothing when the switch-back preference is set. Otherwise, moving to HOME right after
     * AWAY or NIGHT opens the switch-back dialog for currentMode. Any dialog already shown under
     * the same tag is removed first, so only one is open. Once past the first check, the selected
     * mode is always recorded as previousMode. The view's context must be an AppCompatActivity for
     * the fragment manager cast to succeed.
     */
    private void handleModeChange(Mode selectedMode) {
        if (switchBackEnabled) return;
        if (previousMode != null && selectedMode.getType() == Mode.Type.HOME
                && (previousMode.getType() == Mode.Type.AWAY || previousMode.getType() == Mode.Type.NIGHT)) {
            // Show switch back dialog
            FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
            Fragment sbfragment = fm.findFragmentByTag(SwitchBackDialogFragment.TAG);
            if (sbfragment != null) {
                fm.beginTransaction().remove(sbfragment).commitAllowingStateLoss();
            }
            SwitchBackDialogFragment.newInstance(currentMode.getId(), currentMode.getName()).show(fm, SwitchBackDialogFragment.TAG);
        }
        previousMode = selectedMode;
    }

    /**
     * Clears both maps, then maps each mode's name to the background and foreground views for its
     * type. Types other than the five listed share the custom views, and a later mode with a
     * duplicate name replaces the earlier entry. With exactly three modes the custom views are
     * made invisible; with no modes the loop never runs and their visibility is left as it was.
     */
    private void mapModeViews(List<Mode> modes) {
        backgroundViews.clear();
        foregroundViews.clear();
        for (Mode mode : modes) {
            Mode.Type modeType = mode.getType();
            int bkgId;
            int frgId;
            switch (modeType) {
                case HOME:
                    bkgId = R.id.home_bkg;
                    frgId = R.id.home_frg;
                    break;
                case NIGHT:
                    bkgId = R.id.night_bkg;
                    frgId = R.id.night_frg;
                    break;
                case AWAY:
                    bkgId = R.id.away_bkg;
                    frgId = R.id.away_frg;
                    break;
                case VACATION:
                    bkgId = R.id.vacation_bkg;
                    frgId = R.id.vacation_frg;
                    break;
                case OFF:
                    bkgId = R.id.off_bkg;
                    frgId = R.id.off_frg;
                    break;
                default:
                    bkgId = R.id.custom_bkg;
                    frgId = R.id.custom_frg;
            }
            String modeName = mode.getName();
            backgroundViews.put(modeName, headerLayout.findViewById(bkgId));
            foregroundViews.put(modeName, headerLayout.findViewById(frgId));

            // Hides custom mode views when there are exactly three modes
            boolean hideCustomMode = modes.size() == 3;
            headerLayout.findViewById(R.id.custom_bkg).setVisibility(hideCustomMode ? View.INVISIBLE : VISIBLE);
            headerLayout.findViewById(R.id.custom_frg).setVisibility(hideCustomMode ? View.INVISIBLE : VISIBLE);
        }
    }

    /**
     * The end mode is the next one in the list, wrapping to the first after the last; with four
     * modes and currentPos 3, for example, it is mode 0. Every other mode's views are made
     * transparent first. When both modes are custom they share the same views, so those views are
     * shown at full alpha rather than faded against themselves. The banner alpha follows the
     * scroll only while the banner is visible.
     */
    private void updatePageFade(EndlessPagerAdapter adapter, int currentPos, float offset) {
        List<Mode> modes = adapter.getModes();
        Mode startMode = modes.get(currentPos);
        Mode endMode = modes.get(currentPos == modes.size() - 1 ? 0 : currentPos + 1);
        String startModeName = startMode.getName();
        String endModeName = endMode.getName();
        hideViewsExcept(startModeName, endModeName, backgroundViews);
        hideViewsExcept(startModeName, endModeName, foregroundViews);
        if (startMode.getType() == Mode.Type.CUSTOM && endMode.getType() == Mode.Type.CUSTOM) {
            blendModeViews(startModeName, true, 0f);
        } else {
            blendModeViews(startModeName, true, offset);
            blendModeViews(endModeName, false, offset);
        }
        if (alertView.getVisibility() == View.VISIBLE) {
            fadeAlert(startMode.getType() == Mode.Type.VACATION, offset);
        }
    }

    /**
     * Backgrounds cross-fade linearly with the offset, while foregrounds swap over at the halfway
     * point. The start foreground fades out during the first half of the swipe and the end
     * foreground fades in during the second. At offset 0.25 the start background is 0.75, the end
     * background 0.25, the start foreground 0.5 and the end foreground 0; at 0.75 the foregrounds
     * are 0 and 0.5.
     */
    private void blendModeViews(String modeName, boolean isStartMode, float positionOffset) {
        View bkgView = backgroundViews.get(modeName);
        View frgView = foregroundViews.get(modeName);
        // Fade background
        bkgView.setAlpha(isStartMode ? 1f - positionOffset : positionOffset);
        // Fade foreground
        float alphaFrost = positionOffset * 2;
        if (isStartMode) {  // start mode
            alphaFrost = alphaFrost < 1f ? 1f - alphaFrost : 0f;
        } else {            // end mode
            alphaFrost = alphaFrost >= 1f ? alphaFrost - 1f : 0f;
        }
        frgView.setAlpha(alphaFrost);
    }

    /**
     * When the start mode is vacation, the banner fades from 1 to 0 over the first half of the
     * swipe. Otherwise it fades in from 0 to 1 over the second half. Outside those halves it is 0.
     * For example, offset 0.2 gives 0.6 in the first case, and offset 0.8 gives 0.6 in the second.
     */
    private void fadeAlert(boolean durationMode, float offset) {
        float alpha = offset * 2;
        if (durationMode && alpha < 1f) {                       // start mode
            alpha = alpha < 1f ? 1f - alpha : 0f;
        } else if (!durationMode && alpha > 1f) {               // end mode
            alpha = alpha >= 1f ? alpha - 1f : 0f;
        } else {
            alpha = 0f;
        }
        alertView.setAlpha(alpha);
    }

    /**
     * Runs before blending, so a view shared with a mode outside the swipe, such as the custom
     * views, is zeroed here and then gets its alpha set back by blendModeViews.
     */
    private void hideViewsExcept(String startModeName, String endModeName, Map<String, View> views) {
        for (Map.Entry<String, View> entry : views.entrySet()) {
            String modeName = entry.getKey();
            View view = entry.getValue();
            if (!(modeName.equals(startModeName) || modeName.equals(endModeName))) {
                view.setAlpha(0f);
            }
        }
    }

    public void setSwitchBackActive(SwitchBackStatus sbStatus) {
        switchBackActive = true;
    }

    /**
     * Override single tap in order to catch only this type of events with GestureDetector,
     * so it won't interfere with viewPager.dispatchTouchEvent(motionEvent)
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Callbacks for the hosting screen: a confirmed swipe to a different mode, and a single tap on
     * the header.
     */
    interface OnHeaderListener {
        void onModeSelected(Mode mode);

        void onHeaderClicked();
    }

    private class HeaderPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // Only page views tagged with a Page get parallax, and Page.inflate sets that tag; any
            // other view is left alone.
            Object object = view.getTag();
            if (object instanceof Page) {
                ((Page) object).applyParallax(view.getWidth(), position);
            }
        }
    }

    /**
     * Drives one tutorial pass. Each animation update fake-drags the pager by the change since the
     * last value, negated when reverse is set, and the end of the animation stops the fake drag. A
     * pass started with reverse set schedules the opposite pass 500 ms later, and that second pass
     * schedules nothing more.
     */
    private static class TutorialAnimListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        private final ViewPager viewPager;
        private final HeaderView headerView;
        private boolean reverse;
        /**
         * Starts at 0, matching the animator's start value, so the first delta equals the first
         * animated value.
         */
        private int lastValue;

        TutorialAnimListener(HeaderView headerView, ViewPager viewPager, boolean reverse) {
            this.reverse = reverse;
            this.viewPager = viewPager;
            this.headerView = headerView;
        }

        /**
         * Ends the fake drag only if one is still running. This matters because a cancelled
         * ValueAnimator reports both cancel and end, and each of them calls this method.
         */
        private void finishTutorial() {
            if (viewPager.isFakeDragging()) {
                try {
                    viewPager.endFakeDrag();
                } catch (NullPointerException e) {
                    HMLog.error(TAG, e.getMessage());
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
            finishTutorial();
        }

        @Override
        public void onAnimationEnd(Animator arg0) {
            finishTutorial();
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (reverse) {
                        headerView.startTutorial(false);
                    }
                }
            }, 500l);
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {
        }

        @Override
        public void onAnimationStart(Animator arg0) {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator arg0) {
            // Updates are dropped when the pager has no adapter or no pages, or when the fake drag
            // has already ended.
            if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0 || !viewPager.isFakeDragging()) return;
            int value = (Integer) arg0.getAnimatedValue();
            // For example, values 0, 40 and 110 give drags of 40 and then 70, so the total drag
            // equals the animated range.
            int delta = value - lastValue;
            lastValue = value;
            try {
                viewPager.fakeDragBy(delta * (reverse ? -1 : 1));
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                HMLog.error(TAG, e.getMessage());
            }
        }

    }

}
