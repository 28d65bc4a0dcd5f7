/*
 * Success screen that shows the name of the device passed in its arguments under the key "device".
 */
package com.dortevik.hm.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.ui.common.BaseFragment;

public final class NewPinCodesSuccessFragment extends BaseFragment {

    private Device device;

    /**
     * Returns null when there are no arguments or no device under the key.
     */
    private Device getDeviceArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getParcelable("device");
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.fragment_new_device_pincode_success, container, false);
        TextView tvName = view.findViewById(R.id.new_device_settings_name);
        device = getDeviceArgument();
        // With no device the name view gets null text, so it shows nothing.
        tvName.setText(device != null ? device.getDeviceName() : null);
        return view;
    }
}
