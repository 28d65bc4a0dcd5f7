/*
 * Shows the notification-permission setup page. Its button asks for notification permission only
 * when the app doesn't already hold it.
 */
package com.dortevik.hm.ui.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.utils.PermissionUtils;

public class InitialSetupNotificationPermissionFragment extends BaseFragment {

    // Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_permission_notification, container, false);
        Button btnEnable = view.findViewById(R.id.btn_enable);
        btnEnable.setOnClickListener(this::onEnableClicked);
        return view;
    }


    /**
     * Does nothing when the permission is already granted, so repeated taps after granting never
     * trigger another request.
     */
    private void onEnableClicked(View view) {
        if (!PermissionUtils.hasNotificationPermission(getContext())) {
            PermissionUtils.requestNotificationPermission(getActivity());
        }
    }
}
