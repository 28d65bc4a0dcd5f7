/*
 * Siren notifications screen for the new-device flow. It places the parent fragment's view inside
 * its own layout under a fixed name, turns off swipe refresh and greys the description text.
 * isReady always returns false, and the title is the factory's tag for this screen.
 */
package com.dortevik.hm.ui.siren;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.factories.NewDeviceFragmentFactory;

public class NewDeviceSirenNotificationsFragment extends SirenNotificationsFragment {

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public String getTitle() {
        return NewDeviceFragmentFactory.newDeviceSirenNotificationsTag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_new_device_siren_notifications, container, false);
        swipeRefreshEnabled = false;
        // embed the parent fragment's view in the container
        ((ViewGroup) layout.findViewById(R.id.new_device_notif_container)).addView(
                super.onCreateView(inflater, container, savedInstanceState));
        // update views
        ((TextView) layout.findViewById(R.id.new_device_notif_name)).setText(R.string.device_details_all_sirens);
        // descriptionText comes from the parent class and is styled only after the parent's view
        // has been built above.
        descriptionText.setTextColor(getResources().getColor(R.color.colorGrayLight));
        return layout;
    }

}
