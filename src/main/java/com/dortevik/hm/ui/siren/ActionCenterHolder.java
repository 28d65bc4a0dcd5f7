/*
 * Keeps references to the action-center views and applies state to them. bindViews looks up the
 * views and routes the four buttons to one click handler. Each setter either shows a view with the
 * given resource or, where it checks for 0, hides it. Button clicks and the end of the countdown
 * are forwarded to the ActionCenterClickListener set with setClickListener. Every setter except
 * startCountDown assumes bindViews has already run, since until then the view fields are null.
 */
package com.dortevik.hm.ui.siren;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.dortevik.hm.R;
import com.dortevik.hm.utils.HMLog;

class ActionCenterHolder {

    private View headerContainer;
    private CountDownView countDownView;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView headerSubtitle;
    private TextView leftSubtitle;
    private TextView rightSubtitle;
    private Button leftButton;
    private TextView descriptionText;
    private Button bottomButton;
    /**
     * May be null; the click handler checks for that, onCountDownFinished does not.
     */
    private ActionCenterClickListener clickListener;

    void bindViews(View v) {
        headerContainer = v.findViewById(R.id.actionCenterHeaderContainer);
        // The exit and right buttons only get the click handler; no field is kept because no
        // setter changes them.
        v.findViewById(R.id.exitButton).setOnClickListener(buttonClickHandler);
        leftImage = v.findViewById(R.id.actionCenterLeftImage);
        rightImage = v.findViewById(R.id.actionCenterRightImage);
        countDownView = v.findViewById(R.id.actionCenterHeaderTimer);
        headerSubtitle = v.findViewById(R.id.actionCenterHeaderSubtitleCommon);
        leftSubtitle = v.findViewById(R.id.actionCenterHeaderSubtitleLeft);
        rightSubtitle = v.findViewById(R.id.actionCenterHeaderSubtitleRight);
        leftButton = v.findViewById(R.id.leftButton);
        leftButton.setOnClickListener(buttonClickHandler);
        v.findViewById(R.id.rightButton).setOnClickListener(buttonClickHandler);
        descriptionText = v.findViewById(R.id.actionButtonsDesc);
        bottomButton = v.findViewById(R.id.bottomButton);
        bottomButton.setOnClickListener(buttonClickHandler);
    }

    void setHeaderColor(@ColorRes int color) {
        // No check for 0 here, unlike the subtitle and icon setters; every ActionState supplies a
        // color.
        headerContainer.setBackgroundColor(headerContainer.getResources().getColor(color));
    }

    /**
     * 0 hides the common subtitle; any other value shows it with that string resource.
     */
    void setHeaderSubtitle(@StringRes int color) {
        if (color == 0) {
            headerSubtitle.setVisibility(View.GONE);
        } else {
            headerSubtitle.setVisibility(View.VISIBLE);
            headerSubtitle.setText(color);
        }
    }

    void setLeftSubtitle(@StringRes int leftSubtitleRes) {
        if (leftSubtitleRes == 0) {
            leftSubtitle.setVisibility(View.GONE);
        } else {
            leftSubtitle.setVisibility(View.VISIBLE);
            leftSubtitle.setText(leftSubtitleRes);
        }
    }

    void setLeftIcon(@DrawableRes int leftDrawable) {
        if (leftDrawable == 0) {
            leftImage.setVisibility(View.GONE);
        } else {
            leftImage.setVisibility(View.VISIBLE);
            leftImage.setImageDrawable(leftImage.getResources().getDrawable(leftDrawable));
        }
    }

    void setRightSubtitle(@StringRes int rightSubtitleRes) {
        if (rightSubtitleRes == 0) {
            rightSubtitle.setVisibility(View.GONE);
        } else {
            rightSubtitle.setVisibility(View.VISIBLE);
            rightSubtitle.setText(rightSubtitleRes);
        }
    }

    void setRightIcon(@DrawableRes int rightDrawable) {
        if (rightDrawable == 0) {
            rightImage.setVisibility(View.GONE);
        } else {
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setImageDrawable(rightImage.getResources().getDrawable(rightDrawable));
        }
    }

    /**
     * Not checked for 0, so the left button is never hidden by a state.
     */
    void setLeftButtonText(@StringRes int leftButtonTextRes) {
        leftButton.setText(leftButtonTextRes);
    }

    void setLeftButtonBackground(@DrawableRes int leftButtonBgr) {
        leftButton.setBackgroundResource(leftButtonBgr);
    }

    void setBottomButtonText(@StringRes int bottomButtonTextRes) {
        if (bottomButtonTextRes == 0) {
            bottomButton.setVisibility(View.GONE);
        } else {
            bottomButton.setVisibility(View.VISIBLE);
            bottomButton.setText(bottomButtonTextRes);
        }
    }

    /**
     * Applied even when the bottom button is hidden; passing 0 to setBackgroundResource removes
     * the background.
     */
    void setBottomButtonBackground(@DrawableRes int bottomButtonBgr) {
        bottomButton.setBackgroundResource(bottomButtonBgr);
    }

    void setClickListener(ActionCenterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    void setDescription(String description) {
        // Null and empty strings both hide the description.
        if (TextUtils.isEmpty(description)) {
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        }
    }

    void setCountDownVisible(boolean visible) {
        if (visible) {
            countDownView.setVisibility(View.VISIBLE);
            // The finish callback is installed only while the timer is visible, so a hidden timer
            // never reaches the listener.
            countDownView.setOnFinish(() -> onCountDownFinished());
        } else {
            countDownView.setVisibility(View.GONE);
            countDownView.setOnFinish(null);
        }
    }

    void startCountDown(long maxTime, long remainingTime) {
        // Guards against a call made before bindViews.
        if (countDownView != null) {
            countDownView.startTimer(maxTime, remainingTime);
            // Showing the timer here also installs the finish callback.
            setCountDownVisible(true);
        }
    }

    private void onCountDownFinished() {
        clickListener.onCountDownFinished();
    }

    private final View.OnClickListener buttonClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks that arrive before a listener is set are ignored.
            if (clickListener == null) return;
            switch (view.getId()) {
                case R.id.exitButton:
                    clickListener.onExitClick(view);
                    break;
                case R.id.leftButton:
                    clickListener.onLeftClick(view);
                    break;
                case R.id.rightButton:
                    clickListener.onRightClick(view);
                    break;
                case R.id.bottomButton:
                    clickListener.onBottomClick(view);
                    break;
                default:
                    // A new Throwable is logged so the log carries the stack of the unexpected
                    // click.
                    HMLog.errorWithCause(ActionCenterHolder.class.getSimpleName(), "Unknown view type!", new Throwable());
                    break;
            }
        }
    };

    /**
     * Implemented by the fragment passed to ActionCenterController.attach, which takes its
     * listener from here.
     */
    public interface ActionHolderDelegate {
        ActionCenterClickListener getClickListener();
    }

    public interface ActionCenterClickListener {
        void onExitClick(View v);

        void onLeftClick(View v);

        void onRightClick(View v);

        void onBottomClick(View v);

        void onCountDownFinished();
    }
}
