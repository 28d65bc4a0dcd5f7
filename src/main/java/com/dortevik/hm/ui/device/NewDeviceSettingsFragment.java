/*
 * Reuses DeviceSettingsFragment inside the new-device layout: the parent's view is built and
 * nested in new_device_settings_container under the device name, and swiping is turned off.
 * setupActionBar and reloadDevice do nothing here. For sirens the notification hint is hidden and
 * the mode description shows setup text instead.
 */
package com.dortevik.hm.ui.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.hm.R;

public class NewDeviceSettingsFragment extends DeviceSettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_device_settings, container,
                false);
        swipeEnabled = false;

        ViewGroup deviceSettingsLayout = root.findViewById(R.id.new_device_settings_container);
        // The parent builds its view against the same container, but the view is added to
        // deviceSettingsLayout rather than to that container.
        View settingsView = super.onCreateView(inflater, container, savedInstanceState);
        deviceSettingsLayout.addView(settingsView);

        TextView deviceNameView = root.findViewById(R.id.new_device_settings_name);
        deviceNameView.setText(device.getDeviceName());

        TextView deviceNotifView = root.findViewById(R.id.new_device_settings_notif);
        deviceNotifView.setVisibility(isSiren ? View.GONE : View.VISIBLE);

        if (isSiren) {
            modeDescriptionView.setVisibility(View.VISIBLE);
            modeDescriptionView.setTextColor((getResources().getColor(R.color.colorGrayLight)));
            modeDescriptionView.setText(R.string.device_details_siren_desc_new);
        }

        return root;
    }

    @Override
    protected void setupActionBar() {

    }

    @Override
    protected void reloadDevice() {

    }
}
