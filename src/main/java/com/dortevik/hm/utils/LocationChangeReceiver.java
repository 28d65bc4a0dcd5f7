/*
 * Reacts to location-provider changes and device boot by bringing geofencing in line with the
 * current permissions and location settings, but only while an active account exists. It gathers
 * permission, location-service, network and geofencing state and clears geofences on boot. It then
 * starts geofencing when everything is available, or removes geofences when a permission or the
 * location service is missing.
 */
package com.dortevik.hm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.utils.NetworkUtils;
import com.dortevik.hm.ui.geofence.GeofenceController;
import com.dortevik.hm2.core.model.Account;

public class LocationChangeReceiver extends BroadcastReceiver {
    private static final String logTag = "LocationChangeReceiver";

    public LocationChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        HMLog.debug(logTag, "onReceive Action: " + action);

        // Any other action is ignored, and both handled actions go through the same checks.
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
            Account account = accountManager.getAccount();
            // Without an account, or with an inactive one, the geofences are left untouched.
            if (account == null || !account.isActive()) {
                HMLog.debug(logTag, "onReceive, Account is not active, ignore broadcast");
                return;
            }

            boolean appHasGpsPermission = SystemUtils.hasGpsPermission(context);
            boolean appHasNetworkPermission = SystemUtils.hasNetworkPermission(context);
            boolean locationServiceEnabled = SystemUtils.isLocationServiceEnabled(context);

            boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);

            GeofenceController controller = GeofenceController.getInstance();
            boolean geofencingActive = controller.isGeofencingActive();

            HMLog.debug(logTag, "GPS: " + appHasGpsPermission + ", Network permission: " + appHasNetworkPermission + ", Location Service: " + locationServiceEnabled +
                ", Network available: " + networkAvailable + ", Geofencing active: " + geofencingActive);

            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                // On boot geofences should be removed
                HMLog.debug(logTag, "onReceive ACTION_BOOT_COMPLETED remove geofences");
                controller.removeGeofences(true);
                // Marking geofencing inactive after the removal lets the check below start it
                // again within this same boot broadcast when permissions, location service and
                // network allow.
                geofencingActive = false;
            }

            if (appHasGpsPermission && locationServiceEnabled && appHasNetworkPermission) {
                // If geofencing is already active nothing happens. With no network it stays off
                // without removal, so a later broadcast can start it.
                if (!geofencingActive && networkAvailable) {
                    HMLog.debug(logTag, "onReceive restart geofencing");
                    controller.startGeofencing();
                }
            } else {
                HMLog.debug(logTag, "onReceive remove geofences");
                // Losing either permission or the location service removes geofences even when
                // none were active.
                controller.removeGeofences(true);
            }
        }
    }
}
