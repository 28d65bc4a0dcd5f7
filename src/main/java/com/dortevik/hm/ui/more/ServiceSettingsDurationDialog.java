/*
 * Wraps a material dialog around a number picker so the user can choose a whole-number duration
 * between given bounds. The constructor inflates the picker view first and then builds the dialog
 * fragment around it. Callers attach a click listener, call show with a fragment manager, and read
 * getDuration inside the listener. The picker reference is the only state shared between building
 * and reading, so getDuration works as soon as construction finishes.
 */
package com.dortevik.hm.ui.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentManager;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.MaterialDialogFragment;

public class ServiceSettingsDurationDialog {
    private Context context;
    private MaterialDialogFragment dialogFragment;
    private NumberPicker durationPicker;

    public ServiceSettingsDurationDialog(Context context,
                                         int initialSeconds,
                                         int minDuration,
                                         int maxDuration) {
        this.context = context;

        // The content view has to exist before the fragment is created, because
        // createDialogWithView takes it as the dialog body.
        View dialogContentView = this.createDurationView(
                initialSeconds,
                minDuration,
                maxDuration);

        String title = this.context.getString(R.string.pref_time_to_record);
        String negativeButton = this.context.getString(R.string.cancel);
        String positiveButton = this.context.getString(R.string.ok);

        this.dialogFragment = MaterialDialogFragment.createDialogWithView(
                title,
                null,
                positiveButton,
                negativeButton,
                dialogContentView,
                null);
        // Not cancelable: the dialog closes only through its buttons.
        dialogFragment.setCancelable(false);
    }

    public void show(FragmentManager fragmentManager) {
        this.dialogFragment.showDialog(fragmentManager);
    }

    public void setOnClickDialogListener(MaterialDialogFragment.OnClickDialogListener dialogListener) {
        this.dialogFragment.setOnClickDialogListener(dialogListener);
    }

    private View createDurationView(int startDuration, int minDuration, int maxDuration) {
        // The throwaway FrameLayout parent lets the layout's root parameters resolve, while
        // attachToRoot false keeps the view detached so the dialog can host it.
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_input_duration,
                new FrameLayout(this.context), false);

        this.durationPicker = view.findViewById(R.id.duration_number_picker);
        this.durationPicker.setMinValue(minDuration);
        this.durationPicker.setMaxValue(maxDuration);
        // The value is set after both bounds, so it is applied against the final range.
        this.durationPicker.setValue(startDuration);

        return view;
    }

    /**
     * Reads the live picker value, so calling it from the click listener gives the number
     * currently selected.
     */
    public int getDuration() {
        return this.durationPicker.getValue();
    }
}
