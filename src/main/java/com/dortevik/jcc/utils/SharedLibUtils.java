package com.dortevik.jcc.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.dortevik.jcc.types.CLTypes;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Device facts for the client log: network status (the last one seen is kept as the "old" one),
 * carrier, local IP address, battery level and the forced-upload flag.
 */
public class SharedLibUtils {
    private static final String PREFS = "cl_shared_lib";
    private static final String KEY_NETWORK_STATUS = "network_status";
    private static final String KEY_FORCEFULLY = "forcefully";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The status seen by the last getNetworkStatus call, NOT_REACHABLE before the first one.
     */
    public static CLTypes.NetworkStatus getOldNetworkStatus(Context context) {
        String name = prefs(context).getString(KEY_NETWORK_STATUS, CLTypes.NetworkStatus.NOT_REACHABLE.name());
        return CLTypes.NetworkStatus.valueOf(name);
    }

    /**
     * The current status; it is kept as the old status for the next change.
     */
    public static CLTypes.NetworkStatus getNetworkStatus(Context context) {
        CLTypes.NetworkStatus status = CLTypes.NetworkStatus.NOT_REACHABLE;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            status = info.getType() == ConnectivityManager.TYPE_WIFI
                    ? CLTypes.NetworkStatus.REACHABLE_VIA_WIFI : CLTypes.NetworkStatus.REACHABLE_VIA_WWAN;
        }
        prefs(context).edit().putString(KEY_NETWORK_STATUS, status.name()).apply();
        return status;
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    /**
     * The first IPv4 address of an interface that is not loopback, or "" when there is none.
     */
    public static String getIPAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            CLLog.e("Can't read the IP address: " + e.getMessage());
        }
        return "";
    }

    /**
     * Battery charge in percent, or -1 when it is unknown.
     */
    public static double getBatteryLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100.0 / scale;
    }

    public static boolean isForcefully(Context context) {
        return prefs(context).getBoolean(KEY_FORCEFULLY, false);
    }

    public static void setForcefully(Context context, boolean forcefully) {
        prefs(context).edit().putBoolean(KEY_FORCEFULLY, forcefully).apply();
    }
}
