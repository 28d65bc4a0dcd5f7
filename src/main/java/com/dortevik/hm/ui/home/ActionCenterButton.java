/*
 * Renders a single button whose look depends on its type: a static background for each type, or a
 * looping two-frame drawable animation. In timer mode it also runs a red-to-white color animator,
 * and each animator frame updates a whole-second countdown toward endTime. setTime must set that
 * deadline before the countdown starts. When the countdown reaches zero, or stopAnimations is
 * called, every animation stops and the static background for the stored type is restored. setType
 * only records the type, and refreshState applies it.
 */
package com.dortevik.hm.ui.home;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.enforcement.models.Feature;

public class ActionCenterButton extends FrameLayout {
    public enum Type {
        ALERT, TIMER, ACTION_CENTER, EMERGENCY
    }

    private ImageButton backgroundButton;
    private TextView timeText;
    /**
     * A new drawable replaces this one on every siren or countdown start, so stopAnimations only
     * affects the one started most recently.
     */
    private AnimationDrawable frameAnimation;
    /**
     * Built once in onFinishInflate. Each of its frames sets the text color and also advances the
     * countdown through updateCountdown.
     */
    private ValueAnimator colorAnimator;

    private int semiTransparentColor;
    private Drawable emergencyBackground;
    private Drawable alertBackground;

    private Type type = Type.ACTION_CENTER;

    /**
     * Absolute wall-clock deadline in milliseconds, set by setTime. While it is 0, a started
     * countdown stops on its first frame because the remaining time is already negative.
     */
    private long endTime = 0;

    public ActionCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated into this view itself, and its children are looked up later in
        // onFinishInflate.
        inflateLayout(context);
    }

    private void inflateLayout(Context context){
        LayoutInflater layoutInflater
                = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.layout_emergency_btn, this);
    }

    /**
     * Sets the interpolated color, then shows the whole seconds left, truncated. For example, 4500
     * ms left shows 4. With under 1000 ms left the value is 0, which stops every animation and
     * puts back the static background.
     */
    private void updateCountdown(ValueAnimator animation) {
        timeText.setTextColor((Integer) animation.getAnimatedValue());
        long remainingTime = (endTime - System.currentTimeMillis())/1000;
        if(remainingTime <= 0){
            stopAnimations();
        }else {
            timeText.setText(String.valueOf(remainingTime));
        }
    }

    /**
     * Only EMERGENCY gets the selector background, tinted semi-transparent when the remote 911
     * feature is unavailable; every other type gets the alert drawable. The time text is always
     * cleared, leaving the word for what a tap opens.
     */
    private void updateBackground() {
        if (getType() == Type.EMERGENCY) {
            if (Feature.REMOTE_911.isAvailable()) {
                emergencyBackground.clearColorFilter();
            } else {
                emergencyBackground.setColorFilter(semiTransparentColor, PorterDuff.Mode.SRC_ATOP);
            }
            backgroundButton.setBackground(emergencyBackground);
        } else {
            backgroundButton.setBackground(alertBackground);
        }
        timeText.setHint(getType() == Type.EMERGENCY ? R.string.action_center_button_emergency : R.string.action_center_title);
        timeText.setText("");
    }

    /**
     * Loops a white and a red frame, one second each, behind the button and blanks the time text.
     * No color animator or countdown runs in this mode.
     */
    private void startSirenAnimation() {
        timeText.setText("");
        frameAnimation = new AnimationDrawable();
        frameAnimation.setOneShot(false);

        frameAnimation.addFrame(getResources().getDrawable(R.drawable.emergency_siren_white), 1000);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.emergency_siren_red), 1000);

        backgroundButton.setBackground(frameAnimation);

        if (!frameAnimation.isRunning()) {
            frameAnimation.setVisible(true, true);
            frameAnimation.start();
        }
    }

    /**
     * Uses the same kind of two-frame loop with 5 ms fades, and adds the color animator whose
     * frames drive updateCountdown, so setTime should be called first.
     */
    private void startEmergencyAnimation() {
        frameAnimation = new AnimationDrawable();
        frameAnimation.setOneShot(false);

        frameAnimation.addFrame(getResources().getDrawable(R.drawable.emergency_white), 1000);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.emergency_red), 1000);
        frameAnimation.setEnterFadeDuration(5);
        frameAnimation.setExitFadeDuration(5);

        backgroundButton.setBackground(frameAnimation);

        if (!frameAnimation.isRunning()) {
            frameAnimation.setVisible(true, true);
            frameAnimation.start();
        }

        if(!colorAnimator.isRunning()){
            colorAnimator.start();
        }
    }

    /**
     * Chooses by the argument, not by the stored type. TIMER gets the countdown, while ALERT and
     * every other value get the siren.
     */
    public void playAnimationForType(Type type){
        switch (type){
            case TIMER:
                startEmergencyAnimation();
                break;

            case ALERT:
                startSirenAnimation();
                break;

            default:
                startSirenAnimation();
                break;
        }
    }

    public Type getType() {
        return type;
    }

    /**
     * Stops only what is running, then reapplies the static background, which also clears the
     * countdown text.
     */
    public void stopAnimations(){
        if(frameAnimation.isRunning()){
            frameAnimation.stop();
            frameAnimation.setVisible(false, false);
        }
        if (colorAnimator.isRunning()) {
            colorAnimator.cancel();
            timeText.clearAnimation();
        }
        updateBackground();
    }

    public void refreshState() {
        updateBackground();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // An empty drawable is set before anything else, so stopAnimations can run before any
        // animation has ever started.
        frameAnimation = new AnimationDrawable();

        // Child views can only be found once inflation has finished, which is why the lookups
        // happen here rather than in the constructor.
        backgroundButton = findViewById(R.id.bgr_btn);
        timeText = findViewById(R.id.text_time);

        Resources res = getResources();
        semiTransparentColor = res.getColor(R.color.colorSemiTransparent);
        emergencyBackground = res.getDrawable(R.drawable.selector_emergency_btn);
        alertBackground = res.getDrawable(R.drawable.emergency_siren_white);
        colorAnimator = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                res.getColor(R.color.colorRed),
                res.getColor(R.color.colorWhite)
        );
        colorAnimator.addUpdateListener(this::updateCountdown);
        // Goes red to white over 2005 ms and repeats without end. It stops only when the countdown
        // reaches zero or stopAnimations cancels it.
        colorAnimator.setDuration(2005);
        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);

        updateBackground();
    }

    /**
     * Stores the deadline as now plus millis and shows the whole seconds straight away; for
     * example, 30000 shows 30.
     */
    public void setTime(long millis){
        endTime=System.currentTimeMillis() + millis;
        timeText.setText(String.valueOf(millis/1000));
    }

    /**
     * The background does not change until refreshState or stopAnimations runs.
     */
    public void setType(Type type){
        this.type = type;
    }
}
