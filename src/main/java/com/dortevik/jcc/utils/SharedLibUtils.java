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
import java.util.Enumeration;

/**
 * The device facts that the logging wrapper hands to the native logger, and two values it keeps between
 * calls (the network status last seen, and the "upload at the next network change" flag) in shared
 * preferences.
 */
public final class SharedLibUtils {
    private static final String PREFS = "cl_shared_lib";
    private static final String KEY_NETWORK_STATUS = "network_status";
    private static final String KEY_FORCEFULLY = "forcefully";

    private SharedLibUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The current network status; it is also kept as the status that getOldNetworkStatus gives next. */
    public static CLTypes.NetworkStatus getNetworkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        CLTypes.NetworkStatus status;
        if (info == null || !info.isConnected()) {
            status = CLTypes.NetworkStatus.NOT_REACHABLE;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            status = CLTypes.NetworkStatus.REACHABLE_VIA_WWAN;
        } else {
            status = CLTypes.NetworkStatus.REACHABLE_VIA_WIFI;
        }
        prefs(context).edit().putString(KEY_NETWORK_STATUS, status.name()).apply();
        return status;
    }

    /** The status seen by the last getNetworkStatus; the current one when none was seen yet. */
    public static CLTypes.NetworkStatus getOldNetworkStatus(Context context) {
        String saved = prefs(context).getString(KEY_NETWORK_STATUS, null);
        return saved == null ? getNetworkStatus(context) : CLTypes.NetworkStatus.valueOf(saved);
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** The first IPv4 address of an interface that is up and not the loopback; "" when there is none. */
    public static String getIPAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            for (NetworkInterface nif : Collections.list(interfaces)) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            CLLog.e("Can't read the IP address: " + e.getMessage());
        }
        return "";
    }

    /** The battery charge in percent, or -1 when the system does not tell it. */
    public static double getBatteryLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : 100.0 * level / scale;
    }

    public static boolean isForcefully(Context context) {
        return prefs(context).getBoolean(KEY_FORCEFULLY, false);
    }

    public static void setForcefully(Context context, boolean forcefully) {
        prefs(context).edit().putBoolean(KEY_FORCEFULLY, forcefully).apply();
    }
}
