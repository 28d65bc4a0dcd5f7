/*
 * Keeps geofencing in step with device location settings on a provider change or after boot, doing
 * nothing unless a remembered account exists. It reads GPS, network location, location mode,
 * connectivity and the controller's geofence flag. Boot always clears geofences first. Geofencing
 * is then restarted when all three location sources are on, network is available and geofencing is
 * not active. It is removed whenever any location source is off.
 */
package com.dortevik.hm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.utils.NetworkUtils;
import com.dortevik.hm.ui.geofence.GeofenceController;
import com.dortevik.hm2.core.model.Account;

public class LocationProvidersChangeReceiver extends BroadcastReceiver {

    private static final String TAG = LocationProvidersChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        HMLog.debug(TAG, "onReceive Action: " + action);

        if ("android.location.PROVIDERS_CHANGED".equals(action) || "android.intent.action.BOOT_COMPLETED".equals(action)) {
            Account account = ((IAccountManager) ServiceManager.getInstance().getManager("account")).getAccount();
            // No account, or one without remember-me, ends handling before any location check.
            if (account == null || !account.isRememberMe()) {
                HMLog.debug(TAG, "onReceive, Account is not active, ignore broadcast");
                return;
            }

            boolean isGPSEnabled = SystemUtils.isGpsEnabled(context);
            boolean isNetworkEnabled = SystemUtils.isNetworkLocationEnabled(context);
            boolean isLocationServiceOn = SystemUtils.isLocationModeOn(context);
            boolean isHaveNetwork = NetworkUtils.isNetworkAvailable(context);
            GeofenceController geofenceController = GeofenceController.getInstance();
            boolean isGeofenceEnabled = geofenceController.isGeofenceEnabled();
            HMLog.debug(TAG, "GPS: " + isGPSEnabled
                    + ", Network permission: " + isNetworkEnabled
                    + ", Location Service: " + isLocationServiceOn
                    + ", Network available: " + isHaveNetwork
                    + ", Geofencing active: " + isGeofenceEnabled);

            if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
                HMLog.debug(TAG, "onReceive ACTION_BOOT_COMPLETED remove geofences");
                // Forced false after clearing so the restart check below can register them again.
                // Example: a boot with all location sources on and network available removes then
                // restarts geofencing; with no network it only removes.
                isGeofenceEnabled = false;
                geofenceController.removeGeofences(true);
            }

            // Lacking network here neither removes nor restarts geofencing.
            if (isGPSEnabled && isLocationServiceOn && isNetworkEnabled) {
                // Start geofencing if not active
                if (!isGeofenceEnabled && isHaveNetwork) {
                    HMLog.debug(TAG, "onReceive restart geofencing");
                    geofenceController.restartGeofencing();
                }
            } else {
                // Remove geofencing
                HMLog.debug(TAG, "onReceive remove geofences");
                geofenceController.removeGeofences(true);
            }
        }
    }
}
