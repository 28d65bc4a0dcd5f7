/*
 * Checks and requests the app's runtime permissions for location, background location, activity
 * recognition and notifications, and builds the dialogs shown around those requests. Checks treat
 * permissions that an API level does not require as granted, and requests for them become no-ops
 * there. Each request method uses its own request code, so a caller's permission-result handler
 * can tell which request answered. requestLocationPermissionWithRationale either shows a settings
 * dialog or asks the system, and reports which it did.
 */
package com.dortevik.hm.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.setup.CustomDialogClickListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Request codes echoed back to the activity's permission result callback;
     * REQUEST_CODE_PERMISSIONS belongs to the rationale flow's coarse-plus-fine request.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 34;
    private static final int REQUEST_CODE_LOCATION_PERMISSIONS = 35;
    private static final int REQUEST_CODE_ACTIVITY_PERMISSIONS = 36;
    private static final int REQUEST_CODE_GEOFENCING_PERMISSIONS = 37;
    private static final int REQUEST_CODE_NOTIFICATION_PERMISSIONS = 38;

    public static boolean hasActivityRecognitionPermission(Context context) {
        int permissionState = PackageManager.PERMISSION_GRANTED;
        // ACTIVITY_RECOGNITION became a runtime permission in Android 10 (Q); earlier versions
        // report it granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION);
        }

        Log.i("PermissionUtils", "checkPhysicalActivityPermission: " + permissionState);
        return (permissionState == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasGeofencingPermissions(Context context) {
        Log.i("PermissionUtils", "checkGeofencingPermissions");
        // Short-circuits, so activity recognition is not checked when a location permission is
        // missing.
        return hasLocationPermissions(context) && hasActivityRecognitionPermission(context);
    }

    public static boolean hasLocationPermissions(Context context) {
        List<String> permissions = new ArrayList<>();
        // From Android 10 background location is required too. Example: on API 30 with fine and
        // coarse granted but background denied, this returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        String[] permissionsArray = permissions.toArray(new String[permissions.size()]);
        int[] permissionsState = new int[permissionsArray.length];
        for (int i = 0; i < permissionsArray.length; i++) {
            permissionsState[i] = ContextCompat.checkSelfPermission(context, permissionsArray[i]);
        }

        // Every state is read first; the loop logs states only up to the first denial.
        for (int permissionState : permissionsState) {
            Log.i("PermissionUtils", "checkPermissions: " + permissionState);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                // As soon as we determine that we do not have at least one permission, we return.
                return false;
            }
        }

        return true;
    }

    public static boolean hasFineLocationPermission(Context context) {
        // Coarse location alone does not satisfy this check.
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        Log.i("PermissionUtils", "checkPermissions: " + permissionState);

        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    public static int getLocationPermissionState(Context context) {
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        Log.i("PermissionUtils", "checkPermissions: " + permissionState);

        // Returns 1 only for fine location; coarse-only access yields 0.
        if (hasFineLocationPermission(context)) {
            return 1;
        }

        return 0;
    }

    /**
     * Positive opens the system details screen for this app, where permissions can be granted by
     * hand, then dismisses; negative only forwards to clickListener when one is given.
     */
    private static MaterialDialogFragment createLocationSettingsDialog(Context context, CustomDialogClickListener clickListener) {
        MaterialDialogFragment.OnClickDialogListener listener = new MaterialDialogFragment.OnClickDialogListener() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI targets this app's own entry, using the package name from the
                // given context.
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                SystemUtils.startActivitySafely(context, intent);
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(DialogFragment dialog) {
                if (clickListener != null) {
                    clickListener.onDialogConfirmed();
                }
            }
        };

        return MaterialDialogFragment.createDialogWithListener(
                context.getString(R.string.dlg_title_location),
                context.getString(R.string.dlg_msg_location),
                context.getString(R.string.dlg_btn_location),
                context.getString(R.string.cancel),
                listener);
    }

    /**
     * Single-action notice whose OK button dismisses it; the negative callback does nothing.
     */
    public static MaterialDialogFragment createGrantPermissionDialog(Context context) {
        MaterialDialogFragment.OnClickDialogListener listener = new MaterialDialogFragment.OnClickDialogListener() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(DialogFragment dialog) {
            }
        };

        return MaterialDialogFragment.createDialogWithListener(
                "",
                context.getString(R.string.dlg_msg_grant_permission),
                context.getString(R.string.ok),
                "",
                listener);
    }

    /**
     * Same shape as createGrantPermissionDialog, with the location warning text and an understand
     * button.
     */
    public static MaterialDialogFragment createLocationWarningDialog(Context context) {
        MaterialDialogFragment.OnClickDialogListener listener = new MaterialDialogFragment.OnClickDialogListener() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(DialogFragment dialog) {
            }
        };

        return MaterialDialogFragment.createDialogWithListener(
                "",
                context.getString(R.string.dlg_msg_location_warning),
                context.getString(R.string.dlg_btn_understand),
                "",
                listener);
    }

    public static boolean hasNotificationPermission(Context context) {
        int permissionState = PackageManager.PERMISSION_GRANTED;
        // POST_NOTIFICATIONS is a runtime permission from Android 13 (TIRAMISU); older versions
        // count as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
        }
        Log.i("PermissionUtils", "checkPermissions: " + permissionState);

        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestActivityRecognitionPermission(FragmentActivity activity) {
        Log.i("PermissionUtils", "Requesting permission");
        // Below Q nothing is requested, so no result callback arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                    REQUEST_CODE_ACTIVITY_PERMISSIONS);
        }
    }

    public static void requestGeofencingPermissions(FragmentActivity activity) {
        Log.i("PermissionUtils", "Requesting geofencing permissions");

        List<String> permissions = new ArrayList<>();
        // On Android 10 and later, activity recognition and background location are asked for
        // together with fine location; earlier versions ask only for fine, and coarse is never
        // included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACTIVITY_RECOGNITION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        ActivityCompat.requestPermissions(
                activity,
                permissions.toArray(new String[permissions.size()]),
                REQUEST_CODE_GEOFENCING_PERMISSIONS);
    }

    public static void requestLocationPermissions(FragmentActivity activity) {
        Log.i("PermissionUtils", "Requesting permission");
        List<String> permissions = new ArrayList<>();
        // Same permission set that hasLocationPermissions checks, so a full grant here makes that
        // check pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        ActivityCompat.requestPermissions(
                activity,
                permissions.toArray(new String[permissions.size()]),
                REQUEST_CODE_LOCATION_PERMISSIONS);
    }

    public static void requestNotificationPermission(FragmentActivity activity) {
        // No-op below Android 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_CODE_NOTIFICATION_PERMISSIONS);
        }
    }

    public static boolean requestLocationPermissionWithoutListener(FragmentActivity activity) {
        // With a null listener, cancelling the settings dialog does nothing further.
        return requestLocationPermissionWithRationale(activity, null);
    }

    public static boolean requestLocationPermissionWithRationale(FragmentActivity activity, CustomDialogClickListener clickListener) {
        // The settings dialog replaces the system prompt only when both fine and coarse ask for a
        // rationale; it returns false then, and true once the system request is issued.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i("PermissionUtils", "Displaying permission rationale to provide additional context.");
            createLocationSettingsDialog(activity, clickListener).showDialog(activity.getSupportFragmentManager());
            return false;
        }

        Log.i("PermissionUtils", "Requesting permission");
        // Only coarse and fine are requested here, not background, under the general request code.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_CODE_PERMISSIONS);

        return true;
    }

    public static boolean shouldShowNotificationRationale(Context context) {
        // Short-circuit: with the permission held, or below Android 13, this returns false without
        // casting; otherwise context must be an Activity or the cast throws ClassCastException.
        return !PermissionUtils.hasNotificationPermission(context) &&
                ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.POST_NOTIFICATIONS);
    }
}
