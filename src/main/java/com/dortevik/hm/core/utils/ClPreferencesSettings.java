/*
 * Takes a snapshot of four device settings as strings and keeps a stored copy of it in the
 * preference helper of the storage manager. collectSettings builds the snapshot under fixed keys;
 * syncPreferences compares each entry with its stored value, writes the ones that differ and, if
 * any did, sends the whole snapshot to the logger manager. initializeIfNoAccounts writes and logs
 * the snapshot unconditionally, but only while the account manager reports no accounts. Both
 * writers call commit() before their puts and isInitialized() after them.
 */
package com.dortevik.hm.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.PermissionChecker;

import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.ui.geofence.GeofenceController;
import com.dortevik.hm.utils.SystemUtils;
import com.dortevik.jcc.types.CLDeviceSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads device settings (notification setting, contacts and location permissions, location settings) from device,
 * compares with currently stored settings and logs them if any setting has been changed.
 */
public class ClPreferencesSettings {

    /**
     * ServiceManager must already hold a "storage" manager, since its result is used without a
     * null check; the logger is only looked up when something changed.
     */
    public static void syncPreferences(Context context) {
        Map<String, String> deviceSettings = collectSettings(context);

        ServiceManager serviceManager = ServiceManager.getInstance();
        IStorageManager storage = (IStorageManager) serviceManager.getManager("storage");
        IPreferenceHelper preference = storage.getPreferenceHelper();
        boolean hasChanges = false;
        preference.commit();
        for (Map.Entry<String, String> setting : deviceSettings.entrySet()) {
            String settingValue = setting.getValue();
            String settingTag = setting.getKey();
            // The current value is passed as the default, so a key never stored reads back equal
            // and is neither written nor counted as a change. For example, stored
            // PERMISSION_DENIED against current PERMISSION_GRANTED is written and sets hasChanges,
            // but a first run with nothing stored writes nothing; initializeIfNoAccounts is what
            // fills the keys in.
            String valueFromStorage = preference.getString(settingTag, settingValue);
            if (!valueFromStorage.equals(settingValue)) {
                preference.putString(settingTag, settingValue);
                hasChanges = true;
            }
        }
        preference.isInitialized();
        if (hasChanges) {
            ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
            // The log carries the full snapshot, not only the entries that changed.
            loggerManager.logDeviceSettings(logDeviceSettingsFromPreference(deviceSettings));
        }
    }

    /**
     * Turns the PermissionChecker result into one of three strings; any non-granted code other
     * than the app-op one is reported as PERMISSION_DENIED.
     */
    private static String getPermissionState(Context context, String permission) {
        int permissionState = PermissionChecker.checkSelfPermission(context, permission);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // -2: denied by app op
            if (permissionState == -2) {
                return "PERMISSION_DENIED_APP_OP";
            } else {
                return "PERMISSION_DENIED";
            }
        }
        return "PERMISSION_GRANTED";
    }

    /**
     * Reads back the four keys written by collectSettings; renaming a key in one place and not the
     * other leaves that field null.
     */
    private static CLDeviceSettings logDeviceSettingsFromPreference(Map<String, String> deviceSettings) {
        final CLDeviceSettings settings = new CLDeviceSettings();
        settings.setNotificationSetting(deviceSettings.get("NOTIFICATION_SETTING"));
        settings.setReadContacts(deviceSettings.get(Manifest.permission.READ_CONTACTS));
        settings.setAccessFineLocation(deviceSettings.get(Manifest.permission.ACCESS_FINE_LOCATION));
        settings.setLocationSetting(deviceSettings.get("LOCATION_SETTING"));
        return settings;
    }

    /**
     * Besides the two labels, the keys are the manifest permission names themselves, so the stored
     * preference keys equal those permission strings.
     */
    private static Map<String, String> collectSettings(Context context) {
        final Map<String, String> deviceSettings = new HashMap<>();

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        final boolean notificationsEnabled = notificationManager.areNotificationsEnabled();
        deviceSettings.put("NOTIFICATION_SETTING", String.valueOf(notificationsEnabled));

        final String contactsPermissionState = getPermissionState(context, Manifest.permission.READ_CONTACTS);
        deviceSettings.put(Manifest.permission.READ_CONTACTS, contactsPermissionState);

        final String accessFineLocationPermissionState = getPermissionState(context, Manifest.permission.ACCESS_FINE_LOCATION);
        deviceSettings.put(Manifest.permission.ACCESS_FINE_LOCATION, accessFineLocationPermissionState);

        final String locationState = getLocationState(context);
        deviceSettings.put("LOCATION_SETTING", locationState);
        return deviceSettings;
    }

    /**
     * Builds one free-form string that serves as the LOCATION_SETTING value. Because the whole
     * string is compared with the stored one, a change in any part, such as Wi-Fi being turned on
     * or a provider being added, counts as a location setting change and triggers a log. Flags
     * appended only when true, like airplane mode or network, show up as the phrase disappearing
     * rather than as false.
     */
    private static String getLocationState(Context context) {
        StringBuilder sb = new StringBuilder();
        GeofenceController geofenceController = GeofenceController.getInstance();
        sb.append("Geofencing state: ")
                .append(geofenceController.isGeofenceEnabled())
                .append("; ");
        ServiceManager serviceManager = ServiceManager.getInstance();
        IGeofencingManager geofencingManager = (IGeofencingManager) serviceManager.getManager("geofencing");
        List<GpsDevice> gpsDevices = geofencingManager.getGpsDevices();
        // Only the first GPS device whose identifier equals this device's id is described; with no
        // match the string has no device section.
        for (GpsDevice device : gpsDevices) {
            String deviceId = SystemUtils.getDeviceId(context);
            if (device.getIdentificator().equals(deviceId)) {
                sb.append("Geofencing GPS device: ")
                        .append("isGeofencingEnabled: ")
                        .append(device.isGeofencingEnabled())
                        .append(", ")
                        .append("getGeoPermissionState: ")
                        .append(device.getGeoPermissionState())
                        .append(", ")
                        .append("isEnabledStateAvailable: ")
                        .append(device.hasGeofencingSetting())
                        .append(", ")
                        .append("isPermissionStateAllowed: ")
                        .append(device.isGeoPermissionGranted())
                        .append("; ");
                break;
            }
        }

        LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            List<String> enabledProviders = lm.getProviders(true);
            if (!enabledProviders.isEmpty()) {
                sb.append("Enabled providers: ");
                for (String provider : enabledProviders) {
                    sb.append(provider)
                            .append(", ");
                }
                sb.append("; ");
            }

            // The raw LOCATION_MODE integer is written as is, with 0 when the setting cannot be
            // read.
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
            sb.append("Location mode: ")
                    .append(locationMode)
                    .append("; ");
        }

        boolean isAirplaneModeOn = isAirplaneModeOn(context);
        if (isAirplaneModeOn) {
            sb.append(" Airplane mode is enabled; ");
        }

        boolean isNetworkAvailable = isNetworkAvailable(context);
        if (isNetworkAvailable) {
            sb.append(" Network is available; ");
        }

        final WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            if (wm.isWifiEnabled()) {
                sb.append(" Wi-Fi is enabled; ");
            }

            if (wm.isScanAlwaysAvailable()) {
                sb.append(" Wi-Fi scan always available; ");
            }

            sb.append("Wi-Fi state: ")
                    .append(wm.getWifiState())
                    .append("; ");
        }

        final PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            sb.append("PowerSave mode: ")
                    .append(pm.isPowerSaveMode());
        }

        return sb.toString();
    }

    /**
     * Any stored value other than 0 counts as on, and the -1 default used when the setting is
     * absent also yields true.
     */
    private static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, -1) != 0;
    }

    /**
     * True only when an active network exists and reports connected; a missing ConnectivityManager
     * gives false.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    /**
     * Unlike syncPreferences, every entry is written without comparing, which seeds the values
     * later syncs compare against, and the snapshot is logged even if nothing differed.
     */
    public static void initializeIfNoAccounts(Context context) {
        final ServiceManager serviceManager = ServiceManager.getInstance();
        IAccountManager accountManager = (IAccountManager) serviceManager.getManager("account");

        final boolean noAccounts = accountManager.getAccounts().isEmpty();
        if (noAccounts) {
            final IStorageManager storageManager = (IStorageManager) serviceManager.getManager("storage");
            final IPreferenceHelper preferenceHelper = storageManager.getPreferenceHelper();
            final Map<String, String> deviceSettings = collectSettings(context);
            preferenceHelper.commit();
            for (Map.Entry<String, String> entry : deviceSettings.entrySet()) {
                preferenceHelper.putString(entry.getKey(), entry.getValue());
            }
            preferenceHelper.isInitialized();
            final ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
            loggerManager.logDeviceSettings(logDeviceSettingsFromPreference(deviceSettings));
        }
    }
}
