/*
 * Builds a guide screen for the geofencing permissions. onCreateView inflates the view binding,
 * and each onStart reads the activity-recognition and location permission state and picks one of
 * three layouts, setting the visibility of four guide item views and the title text. The binding
 * field is the only state, and it ties every view access to the span between onCreateView and
 * onDestroyView. onStart depends on onCreateView having run first, since getBinding fails on a
 * null binding.
 */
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

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows only the guide steps for the geofencing permissions that are still missing. The check is
 * repeated on every onStart call, so the list reflects permission changes made while the fragment
 * was away.
 */
public final class GeofencingRequiredPermissionsFragment extends BaseFragment {
    private FragmentGeofencingRequiredPermissionsBinding binding;

    /**
     * binding is assigned in onCreateView and cleared in onDestroyView. This getter must only be
     * used between those two calls.
     */
    private final FragmentGeofencingRequiredPermissionsBinding getBinding() {
        FragmentGeofencingRequiredPermissionsBinding fragmentGeofencingRequiredPermissionsBinding = this.binding;
        // A null binding fails this check with an exception instead of being returned, so a call
        // outside the view lifecycle stops here.
        Intrinsics.checkNotNull(fragmentGeofencingRequiredPermissionsBinding);
        return fragmentGeofencingRequiredPermissionsBinding;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding here keeps the fragment from holding view references after
        // onDestroyView.
        this.binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both permission checks use the hosting activity as their context.
        boolean hasActivityRecognitionPermission = PermissionUtils.hasActivityRecognitionPermission(getActivity());
        boolean hasLocationPermissions = PermissionUtils.hasLocationPermissions(getActivity());
        // Location is granted but activity recognition is missing, so only the two
        // activity-recognition steps are shown. Every branch sets all four views explicitly
        // because onStart can run again after permissions change.
        if (!hasActivityRecognitionPermission && hasLocationPermissions) {
            GeofencingPermissionsGuideItemView activityRecognitionActionItemView = getBinding().activityRecognitionActionItemView;
            Intrinsics.checkNotNullExpressionValue(activityRecognitionActionItemView, "activityRecognitionActionItemView");
            KotlinUtilsKt.setVisible(activityRecognitionActionItemView, true);
            GeofencingPermissionsGuideItemView allowActivityRecognitionActionItemView = getBinding().allowActivityRecognitionActionItemView;
            Intrinsics.checkNotNullExpressionValue(allowActivityRecognitionActionItemView, "allowActivityRecognitionActionItemView");
            KotlinUtilsKt.setVisible(allowActivityRecognitionActionItemView, true);
            GeofencingPermissionsGuideItemView locationActionItemView = getBinding().locationActionItemView;
            Intrinsics.checkNotNullExpressionValue(locationActionItemView, "locationActionItemView");
            KotlinUtilsKt.setVisible(locationActionItemView, false);
            GeofencingPermissionsGuideItemView allowLocationAllTheTimeActionItemView = getBinding().allowLocationAllTheTimeActionItemView;
            Intrinsics.checkNotNullExpressionValue(allowLocationAllTheTimeActionItemView, "allowLocationAllTheTimeActionItemView");
            KotlinUtilsKt.setVisible(allowLocationAllTheTimeActionItemView, false);
            // The title names only activity recognition, matching the two steps left visible.
            getBinding().titleTextView.setText(getString(R.string.title_geofencing_permission_activity_recognition));
        } else if (!hasActivityRecognitionPermission && !hasLocationPermissions) {
            GeofencingPermissionsGuideItemView locationActionItemView = getBinding().locationActionItemView;
            Intrinsics.checkNotNullExpressionValue(locationActionItemView, "locationActionItemView");
            KotlinUtilsKt.setVisible(locationActionItemView, true);
            GeofencingPermissionsGuideItemView allowLocationAllTheTimeActionItemView = getBinding().allowLocationAllTheTimeActionItemView;
            Intrinsics.checkNotNullExpressionValue(allowLocationAllTheTimeActionItemView, "allowLocationAllTheTimeActionItemView");
            KotlinUtilsKt.setVisible(allowLocationAllTheTimeActionItemView, true);
            GeofencingPermissionsGuideItemView activityRecognitionActionItemView = getBinding().activityRecognitionActionItemView;
            Intrinsics.checkNotNullExpressionValue(activityRecognitionActionItemView, "activityRecognitionActionItemView");
            KotlinUtilsKt.setVisible(activityRecognitionActionItemView, true);
            GeofencingPermissionsGuideItemView allowActivityRecognitionActionItemView = getBinding().allowActivityRecognitionActionItemView;
            Intrinsics.checkNotNullExpressionValue(allowActivityRecognitionActionItemView, "allowActivityRecognitionActionItemView");
            KotlinUtilsKt.setVisible(allowActivityRecognitionActionItemView, true);
            getBinding().titleTextView.setText(getString(R.string.title_geofencing_permissions_both));
        } else {
            // This branch takes every remaining combination: location missing with activity
            // recognition granted, and also both granted. In each case the location steps are
            // shown and the activity-recognition steps are hidden.
            GeofencingPermissionsGuideItemView locationActionItemView = getBinding().locationActionItemView;
            Intrinsics.checkNotNullExpressionValue(locationActionItemView, "locationActionItemView");
            KotlinUtilsKt.setVisible(locationActionItemView, true);
            GeofencingPermissionsGuideItemView allowLocationAllTheTimeActionItemView = getBinding().allowLocationAllTheTimeActionItemView;
            Intrinsics.checkNotNullExpressionValue(allowLocationAllTheTimeActionItemView, "allowLocationAllTheTimeActionItemView");
            KotlinUtilsKt.setVisible(allowLocationAllTheTimeActionItemView, true);
            GeofencingPermissionsGuideItemView activityRecognitionActionItemView = getBinding().activityRecognitionActionItemView;
            Intrinsics.checkNotNullExpressionValue(activityRecognitionActionItemView, "activityRecognitionActionItemView");
            KotlinUtilsKt.setVisible(activityRecognitionActionItemView, false);
            GeofencingPermissionsGuideItemView allowActivityRecognitionActionItemView = getBinding().allowActivityRecognitionActionItemView;
            Intrinsics.checkNotNullExpressionValue(allowActivityRecognitionActionItemView, "allowActivityRecognitionActionItemView");
            KotlinUtilsKt.setVisible(allowActivityRecognitionActionItemView, false);
            // Location-only title, matching the two location steps left visible.
            getBinding().titleTextView.setText(getString(R.string.title_geofencing_permission_location));
        }
    }

    /**
     * The fragment lifecycle runs this before onStart, so the binding is in place when onStart
     * reads it.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        this.binding = FragmentGeofencingRequiredPermissionsBinding.inflate(layoutInflater, viewGroup, false);
        // getBinding cannot fail here, since the binding was assigned on the line before.
        return getBinding().getRoot();
    }
}
