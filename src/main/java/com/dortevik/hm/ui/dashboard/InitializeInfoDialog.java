/*
 * Wraps a non-cancelable dialog, with Next and Cancel buttons, that walks the user through a
 * device's initialization steps using instruction text and a pair of sensor icons with a blinking
 * animation. The caller shows it and calls advanceToNextStep on each Next click until that returns
 * false. Dismissing it resets the step count, so the same instance can run the sequence again.
 */
package com.dortevik.hm.ui.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.ui.common.MaterialDialogFragment;

public class InitializeInfoDialog {

    private final Context context;
    private MaterialDialogFragment dialogFragment;
    /**
     * Number of steps advanced so far; dismiss resets it to 0.
     */
    private int dialogStep = 0;
    private TextView instructionsText;
    private ImageView sensorOnIcon, sensorOffIcon;
    private Animation blinkAnimation;


    public InitializeInfoDialog(Context context, Device.Type deviceType) {
        this.context = context;
        View contentView = buildContentView(deviceType);
        String title = context.getString(R.string.pairing_sensor_details_title_alt);
        String positive = context.getString(R.string.next);
        String negative = context.getString(R.string.cancel);
        dialogFragment = MaterialDialogFragment.createDialogWithView(title, null, positive, negative, contentView, null);
        dialogFragment.setCancelable(false);
    }

    /**
     * Motion detectors get distinct off and blinking-on icons, with the blink attached to the off
     * icon. Smoke detectors start with the same icon twice and no blink, which advanceToNextStep
     * later adds. Other types keep the icons set in the layout.
     */
    private View buildContentView(final Device.Type device) {
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_device_pairing_info_movement, new FrameLayout(context), false);
        instructionsText = content.findViewById(R.id.dialog_device_pairing_instructions);
        instructionsText.setText(device.getDetailsInitTextId());
        sensorOnIcon = content.findViewById(R.id.motion_sensor_on);
        sensorOffIcon = content.findViewById(R.id.motion_sensor_off);
        blinkAnimation = AnimationUtils.loadAnimation(this.context, R.anim.lights_animation);
        if (device == Device.Type.MOTION_DETECTOR) {
            sensorOffIcon.setImageResource(device.getInitSensorIconId());
            sensorOnIcon.setImageResource(device.getInitSensorIconIdBlink());
            sensorOffIcon.setAnimation(blinkAnimation);
        } else if (device == Device.Type.SMOKE_DETECTOR) {
            sensorOffIcon.setImageResource(device.getInitSensorIconId());
            sensorOnIcon.setImageResource(device.getInitSensorIconId());
        }
        return content;
    }

    /**
     * Cancels the blink before dismissing, then resets the step so the same instance can run the
     * sequence again.
     */
    public void dismiss() {
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
        dialogFragment.dismiss();
        dialogStep = 0;
    }

    /**
     * @return false once all initialization dialogs have been shown.
     */
    public boolean advanceToNextStep(Device.Type device) {
        // Only smoke detectors swap to the next text and icons and get the blink attached.
        if (device == Device.Type.SMOKE_DETECTOR) {
            instructionsText.setText(device.getTextDetailsNextId());
            sensorOffIcon.setImageResource(device.getInitSensorIconNextIdBlink());
            sensorOnIcon.setImageResource(device.getInitSensorIconNextId());
            sensorOffIcon.setAnimation(blinkAnimation);
        }
        // The counter rises for every type. With two init dialogs, the first call returns true and
        // the second false.
        dialogStep++;
        return dialogStep < device.getNumberOfInitDialogs();
    }

    public void setClickListener(MaterialDialogFragment.OnClickDialogListener clickListener) {
        dialogFragment.setOnClickDialogListener(clickListener);
    }

    public void show(FragmentManager fragmentManager) {
        dialogFragment.showDialog(fragmentManager);
        // The blink starts only after the dialog has been asked to show.
        if (blinkAnimation != null) {
            blinkAnimation.start();
        }
    }


}
