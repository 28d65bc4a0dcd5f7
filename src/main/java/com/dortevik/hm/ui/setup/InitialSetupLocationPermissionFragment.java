/*
 * Shows one enable button. When fine location permission is missing, a click asks for it with a
 * rationale through PermissionUtils, passing the hosting activity as the dialog listener; when the
 * permission is already held, the click does nothing.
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

public class InitialSetupLocationPermissionFragment extends BaseFragment {
    private static final String TAG = "InitialSetupLocationPermissionFragment";

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_initial_permission_location, viewGroup, false);
        ((TextView) inflate.findViewById(R.id.btn_enable)).setOnClickListener(view1 -> onEnableClicked(view1));
        return inflate;
    }

    private void onEnableClicked(View view) {
        if (!PermissionUtils.hasFineLocationPermission(getContext())) {
            Log.i(TAG, "onMapReady: NO PERMISSION");
            // The host activity must implement CustomDialogClickListener, or this cast throws
            // ClassCastException; InitialSetupActivity implements it.
            PermissionUtils.requestLocationPermissionWithRationale(getActivity(), (CustomDialogClickListener) getActivity());
        }
    }
}
