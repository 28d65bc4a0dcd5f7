/*
 * Wraps a non-cancelable dialog, with only a Cancel button, that is shown while a device is being
 * paired. Its content is chosen per device type: an icon, an instruction text and a progress
 * indicator. The click listener passed in is wired at creation, while a dismiss listener can be
 * added later.
 */
package com.dortevik.hm.ui.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.MaterialProgressBar;

public class PairingInfoDialog {

    private Context context;
    private MaterialDialogFragment dialogFragment;

    public PairingInfoDialog(Context context, Device.Type deviceType, MaterialDialogFragment.OnClickDialogListener clickListener) {
        this.context = context;
        View contentView = buildContentView(deviceType);
        String title = this.context.getString(R.string.pairing_sensor_details_title);
        // No positive button is set, so Cancel is the only action.
        String positive = null;
        String negative = this.context.getString(R.string.cancel);
        dialogFragment = MaterialDialogFragment.createDialogWithView(title, null, positive, negative, contentView, clickListener);
        dialogFragment.setCancelable(false);
    }

    /**
     * Fills the inflated layout's icon, text and progress bar from the per-type helpers below.
     */
    private View buildContentView(Device.Type device) {
        String instructionText = "";
        ImageView icon;
        TextView helperMessage;
        MaterialProgressBar progress;

        View content = LayoutInflater.from(context).inflate(R.layout.dialog_device_pairing_info, new FrameLayout(context), false);
        icon = content.findViewById(R.id.dialog_device_pairing_icon);
        helperMessage = content.findViewById(R.id.dialog_device_pairing_instructions);
        progress = content.findViewById(R.id.looking_for_device_pairing_progress);
        int iconId = getSensorIconResId(device);
        setProgressVisibility(device, progress);
        instructionText = getInstructionText(device);
        icon.setImageResource(iconId);
        helperMessage.setText(instructionText);

        return content;
    }

    /**
     * Smoke and motion detectors show their next-step icon; every other type shows its first init
     * icon.
     */
    private int getSensorIconResId(Device.Type device) {
        switch (device) {
            case SMOKE_DETECTOR:
                return device.getInitSensorIconNextId();
            case MOTION_DETECTOR:
                return device.getInitSensorIconNextId();
            default:
                return device.getInitSensorIconId();
        }
    }

    /**
     * Smoke detectors get an empty instruction text. Other types use their init details text, the
     * same one InitializeInfoDialog starts with.
     */
    private String getInstructionText(Device.Type device) {
        switch (device) {
            case SMOKE_DETECTOR:
                return "";
            default:
                int textId = device.getDetailsInitTextId();
                return context.getString(textId);
        }
    }

    /**
     * Only smoke detectors, which have no instruction text, show the spinner. Every other type
     * hides it with GONE so it takes up no space.
     */
    private void setProgressVisibility(Device.Type device, MaterialProgressBar progress) {
        switch (device) {
            case SMOKE_DETECTOR:
                progress.setVisibility(View.VISIBLE);
                break;
            default:
                progress.setVisibility(View.GONE);
                break;
        }
    }

    public void dismiss() {
        dialogFragment.dismiss();
    }

    public void setDismissListener(MaterialDialogFragment.OnDialogDismissListener dismissListener) {
        dialogFragment.setOnDialogDismissListener(dismissListener);
    }

    public void show(FragmentManager fragmentManager) {
        dialogFragment.showDialog(fragmentManager);
    }

}
