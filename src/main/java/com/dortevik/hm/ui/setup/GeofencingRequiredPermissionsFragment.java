package com.dortevik.hm.ui.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortevik.hm.R;
import com.dortevik.hm.databinding.FragmentGeofencingRequiredPermissionsBinding;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.geofence.GeofencingPermissionsGuideItemView;
import com.dortevik.hm.utils.KotlinUtilsKt;
import com.dortevik.hm.utils.PermissionUtils;

import v9.l_2;

/**
 * Shows only the guide steps for the geofencing permissions that are still missing. The check is
 * repeated on every z1 call, so the list reflects permission changes made while the fragment was
 * away.
 */
public final class GeofencingRequiredPermissionsFragment extends BaseFragment {
    private FragmentGeofencingRequiredPermissionsBinding binding;

    /**
     * binding is assigned in g1 and cleared in j1. This getter must only be used between those two
     * calls.
     */
    private final FragmentGeofencingRequiredPermissionsBinding getBinding() {
        FragmentGeofencingRequiredPermissionsBinding fragmentGeofencingRequiredPermissionsBinding = this.binding;
        l_2.b(fragmentGeofencingRequiredPermissionsBinding);
        return fragmentGeofencingRequiredPermissionsBinding;
    }

    @Override
    public void j1() {
        super.j1();
        // Dropping the binding here keeps the fragment from holding view references after j1.
        this.binding = null;
    }

    @Override
    public void z1() {
        super.z1();
        boolean hasActivityRecognitionPermission = PermissionUtils.hasActivityRecognitionPermission(S());
        boolean hasLocationPermissions = PermissionUtils.hasLocationPermissions(S());
        // Location is granted but activity recognition is missing, so only the two
        // activity-recognition steps are shown. Every branch sets all four views explicitly
        // because z1 can run again after permissions change.
        if (!hasActivityRecognitionPermission && hasLocationPermissions) {
            GeofencingPermissionsGuideItemView activityRecognitionActionItemView = getBinding().activityRecognitionActionItemView;
            l_2.d(activityRecognitionActionItemView, "activityRecognitionActionItemView");
            KotlinUtilsKt.setVisible(activityRecognitionActionItemView, true);
            GeofencingPermissionsGuideItemView allowActivityRecognitionActionItemView = getBinding().allowActivityRecognitionActionItemView;
            l_2.d(allowActivityRecognitionActionItemView, "allowActivityRecognitionActionItemView");
            KotlinUtilsKt.setVisible(allowActivityRecognitionActionItemView, true);
            GeofencingPermissionsGuideItemView locationActionItemView = getBinding().locationActionItemView;
            l_2.d(locationActionItemView, "locationActionItemView");
            KotlinUtilsKt.setVisible(locationActionItemView, false);
            GeofencingPermissionsGuideItemView allowLocationAllTheTimeActionItemView = getBinding().allowLocationAllTheTimeActionItemView;
            l_2.d(allowLocationAllTheTimeActionItemView, "allowLocationAllTheTimeActionItemView");
            KotlinUtilsKt.setVisible(allowLocationAllTheTimeActionItemView, false);
            getBinding().titleTextView.setText(C0(R.string.title_geofencing_permission_activity_recognition));
        } else if (!hasActivityRecognitionPermission || hasLocationPermissions) {
            GeofencingPermissionsGuideItemView locationActionItemView = getBinding().locationActionItemView;
            l_2.d(locationActionItemView, "locationActionItemView");
            KotlinUtilsKt.setVisible(locationActionItemView, true);
            GeofencingPermissionsGuideItemView allowLocationAllTheTimeActionItemView = getBinding().allowLocationAllTheTimeActionItemView;
            l_2.d(allowLocationAllTheTimeActionItemView, "allowLocationAllTheTimeActionItemView");
            KotlinUtilsKt.setVisible(allowLocationAllTheTimeActionItemView, true);
            GeofencingPermissionsGuideItemView activityRecognitionActionItemView = getBinding().activityRecognitionActionItemView;
            l_2.d(activityRecognitionActionItemView, "activityRecognitionActionItemView");
            KotlinUtilsKt.setVisible(activityRecognitionActionItemView, true);
            GeofencingPermissionsGuideItemView allowActivityRecognitionActionItemView = getBinding().allowActivityRecognitionActionItemView;
            l_2.d(allowActivityRecognitionActionItemView, "allowActivityRecognitionActionItemView");
            KotlinUtilsKt.setVisible(allowActivityRecognitionActionItemView, true);
            getBinding().titleTextView.setText(C0(R.string.title_geofencing_permissions_both));
        } else {
            GeofencingPermissionsGuideItemView locationActionItemView = getBinding().locationActionItemView;
            l_2.d(locationActionItemView, "locationActionItemView");
            KotlinUtilsKt.setVisible(locationActionItemView, true);
            GeofencingPermissionsGuideItemView allowLocationAllTheTimeActionItemView = getBinding().allowLocationAllTheTimeActionItemView;
            l_2.d(allowLocationAllTheTimeActionItemView, "allowLocationAllTheTimeActionItemView");
            KotlinUtilsKt.setVisible(allowLocationAllTheTimeActionItemView, true);
            GeofencingPermissionsGuideItemView activityRecognitionActionItemView = getBinding().activityRecognitionActionItemView;
            l_2.d(activityRecognitionActionItemView, "activityRecognitionActionItemView");
            KotlinUtilsKt.setVisible(activityRecognitionActionItemView, false);
            GeofencingPermissionsGuideItemView allowActivityRecognitionActionItemView = getBinding().allowActivityRecognitionActionItemView;
            l_2.d(allowActivityRecognitionActionItemView, "allowActivityRecognitionActionItemView");
            KotlinUtilsKt.setVisible(allowActivityRecognitionActionItemView, false);
            getBinding().titleTextView.setText(C0(R.string.title_geofencing_permission_location));
        }
    }

    @Override
    public View g1(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        l_2.e(layoutInflater, "inflater");
        // The root is not attached here; the fragment framework attaches the returned view.
        this.binding = FragmentGeofencingRequiredPermissionsBinding.inflate(layoutInflater, viewGroup, false);
        return getBinding().getRoot();
    }
}
