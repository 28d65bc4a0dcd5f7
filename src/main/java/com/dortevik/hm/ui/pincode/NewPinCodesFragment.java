/*
 * Embeds the parent pin-code screen in a wrapper layout that shows the device name from the
 * fragment arguments and makes the inherited add button visible. super.onCreateView builds the
 * parent's view, which is then placed inside this layout's container, so the view returned is the
 * wrapper and not the parent's root.
 */
package com.dortevik.hm.ui.pincode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;

import kotlin.jvm.internal.Intrinsics;

public final class NewPinCodesFragment extends PinCodesFragment {

    private Device device;

    /**
     * Returns null when there are no arguments or the "device" key holds nothing, which leaves the
     * name label empty.
     */
    private final Device getDevice() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return (Device) bundle.getParcelable("device");
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_new_device_pincode_settings, container, false);

        ViewGroup pin_container = view.findViewById(R.id.new_device_pincode_container);

        View content = super.onCreateView(inflater, container, savedInstanceState);

        TextView device_name_view = view.findViewById(R.id.new_device_settings_name);

        device = getDevice();

        device_name_view.setText(device != null ? device.getDeviceName() : null);

        pin_container.addView(content);

        // The add button is looked up only after the parent content is attached, because the
        // button lives in that content. The null check covers content that has no such button.
        Button add = pin_container.findViewById(R.id.btn_add);
        if (add != null) {
            add.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    protected void setupToolbar() {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public String getTitle() {
        return HomeFragmentFactory.dashboardTag;
    }
}
