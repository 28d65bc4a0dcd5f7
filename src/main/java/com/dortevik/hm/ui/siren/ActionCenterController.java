/*
 * Singleton that links the action-center fragment, the ActionCenterHolder that owns its views, and
 * the hosting activity acting as ActionCenterDelegate. attach binds the holder to the fragment's
 * view and turns the delegate's indicator off; detach drops the holder and turns the indicator on
 * and blinking. Between those two calls, setActionState, updateCountDown and setAddress push data
 * to the views; outside them, they do nothing. ActionState is a table giving, for each alarm
 * state, the header color, texts, icons and button resources to show.
 */
package com.dortevik.hm.ui.siren;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dortevik.hm.R;

public class ActionCenterController {

    /**
     * Shared by every fragment that attaches, because the controller is a single instance; null
     * from detach until the next attach.
     */
    private ActionCenterHolder holder;

    private ActionCenterController() {
    }

    public static ActionCenterController getInstance() {
        return InstanceHolder.get();
    }

    private void updateDelegate(Fragment fragment, boolean highlight) {
        // Assumes the object returned by getActivity() implements ActionCenterDelegate; any other type
        // throws ClassCastException.
        ActionCenterDelegate delegate = (ActionCenterDelegate) fragment.getActivity();
        setDelegateState(delegate, highlight);
    }

    void attach(Fragment fragment) {
        // false hides the delegate's indicator and stops its blinking while the action center is
        // on screen.
        updateDelegate(fragment, false);
        // getView must not be null here, so attach has to run after the fragment has created its
        // view.
        View v = fragment.getView();
        // An existing holder is reused; bindViews then points it at the new view.
        if (holder == null) holder = new ActionCenterHolder();
        holder.bindViews(v);
        // The fragment must implement ActionHolderDelegate, or this cast throws
        // ClassCastException.
        holder.setClickListener(((ActionCenterHolder.ActionHolderDelegate) fragment).getClickListener());
    }

    void closeActionCenter(Fragment fragment) {
        ActionCenterDelegate delegate = (ActionCenterDelegate) fragment.getActivity();
        // getActivity returns null once the fragment is detached from its activity, so the
        // callback is skipped then.
        if (delegate != null) {
            delegate.onFinished();
        }
    }

    void detach(Fragment fragment) {
        // After this, setActionState and setAddress do nothing until a fragment is bound again.
        holder = null;
        // true shows the delegate's indicator and makes it blink once the action center is gone.
        updateDelegate(fragment, true);
    }

    public ActionCenterHolder getHolder() {
        return holder;
    }

    void setActionState(ActionState state) {
        if (holder != null) {
            // Resources are applied first, then the timer is shown only for countdown states;
            // other states hide it and clear its finish callback.
            state.setHeaderFooterState(holder);
            holder.setCountDownVisible(state.isCountDownState());
        }
    }

    void updateCountDown(long maxTime, long remainingTime) {
        if (holder != null) {
            // startCountDown also makes the timer visible.
            holder.startCountDown(maxTime, remainingTime);
        }
    }

    void setAddress(String description) {
        if (holder != null) {
            holder.setDescription(description);
        }
    }

    public void setDelegateState(ActionCenterDelegate delegate, boolean highlight) {
        // Visibility and blinking always receive the same value.
        delegate.setVisible(highlight);
        delegate.setBlinking(highlight);
    }

    void showActionDialog(Fragment fragment, boolean highlight) {
        // Unlike updateDelegate, this tolerates a missing activity.
        ActionCenterDelegate delegate = (ActionCenterDelegate) fragment.getActivity();
        if (delegate != null) {
            delegate.setHighlighted(highlight);
        }
    }

    /**
     * Columns in order: header color, common subtitle, left and right subtitles, left and right
     * icons, left button text and background, bottom button text and background. A 0 hides the
     * subtitle, icon or bottom button concerned. For example, ALERT_SIREN_STAND_BY_PRO has a
     * common subtitle of 0, so only the two side subtitles show, with both icons and both buttons.
     */
    enum ActionState {
        STAND_BY_SIREN(R.color.actionCenterBlue, R.string.standing_by_siren,
                0, 0,
                0, R.drawable.ic_standing_by,
                R.string.sound_alarm, R.drawable.rectangle_borderless_orange,
                0, 0),
        STAND_BY_PRO(R.color.actionCenterBlue, R.string.standing_by_pm,
                0, 0,
                R.drawable.ic_pro_monitoring, 0,
                R.string.distress_signal, R.drawable.rectangle_borderless_red,
                0, 0),
        STAND_BY_BOTH(R.color.actionCenterBlue, R.string.standing_by_both,
                0, 0,
                R.drawable.ic_pro_monitoring, R.drawable.ic_standing_by,
                R.string.sound_alarm, R.drawable.rectangle_borderless_orange,
                R.string.distress_signal, R.drawable.rectangle_borderless_red),
        ALERT_SIREN(R.color.actionCenterRed, R.string.alarm_sounding,
                0, 0,
                0, R.drawable.ic_alert_triggered,
                R.string.silence_alarm, R.drawable.rectangle_borderless_blue,
                0, 0),
        ALERT_PRO(R.color.actionCenterRed, R.string.operator_responding,
                0, 0,
                R.drawable.ic_pro_monitoring, 0,
                R.string.stop_alert, R.drawable.rectangle_borderless_blue,
                0, 0),
        ALERT_SIREN_STAND_BY_PRO(R.color.actionCenterRed, 0,
                R.string.standing_by_pm, R.string.alarm_sounding,
                R.drawable.ic_pro_monitoring, R.drawable.ic_alert_triggered,
                R.string.silence_alarm, R.drawable.rectangle_borderless_blue,
                R.string.distress_signal, R.drawable.rectangle_borderless_red),
        ALERT_PRO_STAND_BY_SIREN(R.color.actionCenterRed, 0,
                R.string.operator_responding, R.string.standing_by_siren,
                R.drawable.ic_pro_monitoring, R.drawable.ic_standing_by,
                R.string.sound_alarm, R.drawable.rectangle_borderless_orange,
                R.string.cancel_alert, R.drawable.rectangle_borderless_blue),
        ALERT_BOTH(R.color.actionCenterRed, 0,
                R.string.operator_responding, R.string.alarm_sounding,
                R.drawable.ic_pro_monitoring, R.drawable.ic_alert_triggered,
                R.string.cancel_alert, R.drawable.rectangle_borderless_blue,
                0, 0),
        ARMING_SIREN(R.color.actionCenterBlue, R.string.exit_delay_log,
                0, 0,
                0, 0,
                R.string.sound_alarm, R.drawable.rectangle_borderless_orange,
                0, 0),
        ARMING_PRO(R.color.actionCenterBlue, R.string.exit_delay_log,
                0, 0,
                0, 0,
                R.string.distress_signal, R.drawable.rectangle_borderless_orange,
                0, 0),
        ARMING_BOTH(R.color.actionCenterBlue, R.string.exit_delay_log,
                0, 0,
                0, 0,
                R.string.sound_alarm, R.drawable.rectangle_borderless_orange,
                R.string.distress_signal, R.drawable.rectangle_borderless_red),
        GRACE_SIREN(R.color.actionCenterOrange, R.string.grace_period,
                0, 0,
                0, 0,
                R.string.sound_alarm, R.drawable.rectangle_borderless_orange,
                R.string.stop_alert, R.drawable.rectangle_borderless_blue),
        GRACE_PRO(R.color.actionCenterOrange, R.string.grace_period,
                0, 0,
                0, 0,
                R.string.distress_signal, R.drawable.rectangle_borderless_orange,
                R.string.stop_alert, R.drawable.rectangle_borderless_blue),
        GRACE_BOTH(R.color.actionCenterOrange, R.string.grace_period,
                0, 0,
                0, 0,
                R.string.sound_alarm, R.drawable.rectangle_borderless_orange,
                R.string.stop_alert, R.drawable.rectangle_borderless_blue),;

        private int headerColor;
        private int headerText;
        private int headerLeftText;
        private int headerRightText;
        private int headerLeftIcon;
        private int headerRightIcon;
        private int leftButtonText;
        private int leftButtonBgr;
        private int bottomButtonText;
        private int bottomButtonBgr;

        ActionState(int headerColor, int headerText,
                    int headerLeftText, int headerRightText,
                    int headerLeftIcon, int headerRightIcon,
                    int leftButtonText, int leftButtonBgr,
                    int bottomButtonText, int bottomButtonBgr) {
            this.headerColor = headerColor;
            this.headerText = headerText;
            this.headerLeftText = headerLeftText;
            this.headerRightText = headerRightText;
            this.headerLeftIcon = headerLeftIcon;
            this.headerRightIcon = headerRightIcon;
            this.leftButtonText = leftButtonText;
            this.leftButtonBgr = leftButtonBgr;
            this.bottomButtonText = bottomButtonText;
            this.bottomButtonBgr = bottomButtonBgr;
        }

        /**
         * True for the three ARMING_ and three GRACE_ states, the only ones that show the timer.
         */
        boolean isCountDownState() {
            return this == ARMING_SIREN ||
                    this == ARMING_PRO ||
                    this == ARMING_BOTH ||
                    this == GRACE_SIREN ||
                    this == GRACE_PRO ||
                    this == GRACE_BOTH;
        }

        /**
         * Calls every holder setter, so applying a state fully replaces the previous one; the
         * holder's views must already be bound.
         */
        void setHeaderFooterState(ActionCenterHolder holder) {
            holder.setHeaderColor(headerColor);
            holder.setHeaderSubtitle(headerText);
            holder.setLeftSubtitle(headerLeftText);
            holder.setRightSubtitle(headerRightText);
            holder.setLeftIcon(headerLeftIcon);
            holder.setRightIcon(headerRightIcon);
            holder.setLeftButtonText(leftButtonText);
            holder.setLeftButtonBackground(leftButtonBgr);
            holder.setBottomButtonText(bottomButtonText);
            holder.setBottomButtonBackground(bottomButtonBgr);
        }
    }

    private static class InstanceHolder {

        /**
         * Built when InstanceHolder is first loaded, which happens on the first getInstance call;
         * class initialization in the JVM runs once, even with several threads.
         */
        private static final ActionCenterController instance = new ActionCenterController();

        static ActionCenterController get() {
            return instance;
        }

    }
}
