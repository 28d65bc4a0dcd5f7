/*
 * Shows the naming screen for one new device: a name field prefilled with a default name no device
 * in "extra_devices_list" uses, and a door or window choice visible only for contact sensors. The
 * host must implement both TextWatcher and OnDeviceChangeListener, because onAttach casts the
 * context to each. The watcher sees every name edit, and the listener hears type changes.
 */
package com.dortevik.hm.ui.device;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Device;

import java.util.List;

/**
 * VIEW | Lets the user name a newly added device and, for contact sensors, pick door or window.
 */

public class NewDeviceFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private List<Device> existingDevices;
    private TextWatcher nameWatcher;
    private TextInputLayout nameLayout;
    private Device device;
    private OnDeviceChangeListener listener;

    /**
     * The comparison ignores case, so a default name that differs only in case from an existing
     * one counts as taken.
     */
    private boolean isNameTaken(List<Device> existingDevices, String name) {
        for (Device device : existingDevices)
            if (device.getDeviceName().equalsIgnoreCase(name)) return true;
        return false;
    }

    private String generateDefaultName(Device.Type currentType) {
        final String title = getString(currentType.getTitleId());
        String newTitle = title + " 1";

        // Example: for a type titled T with existing names "T 1" and "T 2", the loop tries "T 2"
        // and then "T 3", and returns "T 3"; with a null or empty list the result is "T 1".
        if ((existingDevices != null) && !existingDevices.isEmpty()) {

            int i = 1;

            while (isNameTaken(existingDevices, newTitle))
                newTitle = title + " " + (++i);
        }

        return newTitle;
    }

    public void setError(String error) {
        if (nameLayout != null) {
            nameLayout.setError(error);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        nameWatcher = (TextWatcher) context;
        listener = (OnDeviceChangeListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_device, container, false);

        existingDevices = getArguments().getParcelableArrayList("extra_devices_list");
        device = getArguments().getParcelable("extra_device");

        nameLayout = view.findViewById(R.id.new_device_name);
        nameLayout.setErrorEnabled(true);
        TextView nameEdit = nameLayout.getEditText();

        Device.Type deviceType = device.getType();

        RadioGroup deviceSwitchGroup = view.findViewById(R.id.switch_magnet);
        deviceSwitchGroup.setOnCheckedChangeListener(this);
        deviceSwitchGroup.setVisibility(device.isContactSensor() ? View.VISIBLE : View.INVISIBLE);

        // The watcher is added before setText so the default name also reaches the host's
        // duplicate check.
        nameEdit.addTextChangedListener(nameWatcher);
        nameEdit.setText(generateDefaultName(deviceType));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the watcher stops edits from a destroyed view from reaching the host.
        nameLayout.getEditText().removeTextChangedListener(nameWatcher);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the window button, including -1 when nothing is checked, leaves
        // DOOR_SENSOR.
        Device.Type newType = Device.Type.DOOR_SENSOR;

        switch (checkedId) {
            case R.id.switch_window:
                newType = Device.Type.WINDOW_SENSOR;
                break;
            case R.id.switch_door:
                newType = Device.Type.DOOR_SENSOR;
                break;
            default:
                break;
        }

        device.setType(newType);
        // The name is reset to the new type's default, and the listener is told so that the
        // activity's onDeviceChanged updates its icon.
        nameLayout.getEditText().setText(generateDefaultName(newType));

        listener.onDeviceChanged(device);
    }
}
