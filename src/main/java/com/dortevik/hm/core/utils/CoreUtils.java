/*
 * Static helpers: string conversion through the "key_store" encryption manager with a fallback to
 * the input, the BSSID of the current Wi-Fi connection, an MD5 hex digest and a permission-gated
 * last-location request. The methods share no state; each looks up what it needs from the Context
 * or from ServiceManager on every call.
 */
package com.dortevik.hm.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dortevik.hm.core.interfaces.IEncryptionManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.managers.crypto.EncryptionMethod;
import com.dortevik.hm.utils.HMLog;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CoreUtils {
    private static final String TAG = "CoreUtils";

    /**
     * @param value is an decrypted value which needs to be encrypted;
     * @return encrypted value or same value if impossible to encrypt.
     */
    public static String encrypt(String value, EncryptionMethod encryptionMethod) {
        // Null or empty input is returned as is, without touching ServiceManager.
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        ServiceManager serviceManager = ServiceManager.getInstance();
        IEncryptionManager encryptionManager = (IEncryptionManager) serviceManager.getManager("key_store");

        String result = encryptionManager.decryptValue(value, encryptionMethod);
        // An empty or null result from the manager means the value could not be converted, so the
        // caller gets the input back unchanged rather than an empty string; the sibling method
        // below follows the same rule.
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return value;
    }

    /**
     * @param value is an encrypted value which needs to be decrypted;
     * @return decrypted value or same value if impossible to decrypt.
     */
    public static String decrypt(String value, EncryptionMethod encryptionMethod) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        ServiceManager serviceManager = ServiceManager.getInstance();
        IEncryptionManager encryptionManager = (IEncryptionManager) serviceManager.getManager("key_store");
        String result = encryptionManager.encryptValue(value, encryptionMethod);

        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        return value;
    }

    /**
     * Never returns null: every path that cannot read a BSSID, including a connected mobile
     * network, yields the empty string.
     */
    public static String getBSSID(Context context) {
        /*
            Gets the wifi bssid if the user is using Wifi.
        */
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "";
        }

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (isConnected) {

            boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            if (isWiFi) {

                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context
                        .WIFI_SERVICE);

                if (wifiManager == null) {
                    return "";
                }

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null) {
                    return "";
                }
                return wifiInfo.getBSSID() != null ? wifiInfo.getBSSID() : "";
            }
        }
        return "";
    }

    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset; a null argument throws NullPointerException here.
            digest.update(in.getBytes());
            byte[] bytes = digest.digest();
            int len = bytes.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (byte byteValue : bytes) {
                // Masking with 0xff turns a signed byte into 0 to 255 before formatting, e.g. byte
                // -1 becomes 255 and prints "ff"; each byte gives two lowercase hex characters, so
                // the 16-byte digest gives 32, matching the len << 1 capacity.
                sb.append(String.format("%02x", byteValue & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            HMLog.errorWithCause(TAG, "An error occurred during hashing procedure: ", e);
        }
        // Reached only when MD5 is unavailable; callers then get an empty string instead of an
        // exception.
        return "";
    }

    /**
     * Returns null, not a failed task, when neither fine nor coarse location is granted, so
     * callers must check for null before adding listeners; either permission alone is enough to
     * ask the fused provider.
     */
    public static Task<Location> getLastKnownLocation(Context context) {
        boolean isLocationPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean isCoarseLocationPermissionGranted = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Task<Location> lastLocationTask = null;
        if (isLocationPermissionGranted || isCoarseLocationPermissionGranted) {
            lastLocationTask = LocationServices.getFusedLocationProviderClient(context).getLastLocation();
        }
        return lastLocationTask;
    }
}
