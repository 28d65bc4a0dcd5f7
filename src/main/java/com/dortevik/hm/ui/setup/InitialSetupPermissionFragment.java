/*
 * Inflates the initial-setup permission screen. When its next view is tapped, it requests location
 * permissions through the hosting activity if they are not already granted.
 */
package com.dortevik.hm.ui.setup;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.utils.PermissionUtils;

public class InitialSetupPermissionFragment extends BaseFragment {
    private static final String TAG = InitialSetupPermissionFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_initial_permission, container, false);

        TextView next = view.findViewById(R.id.view_next_setup);

        next.setOnClickListener(v -> {
            // If location permissions are already granted, this click handler does nothing at all.
            if (!PermissionUtils.hasLocationPermissions(getContext())) {
                Log.i(TAG, "onMapReady: NO PERMISSION");
                PermissionUtils.requestLocationPermissions(getActivity());
            }
        });

        return view;
    }
}
