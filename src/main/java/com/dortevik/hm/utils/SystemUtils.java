/*
 * Static helpers for the Android app: build-type checks, device identity, the node list, the
 * version string, and small keyboard, location, cookie and activity-launch wrappers. The static
 * fields buildType, deviceName, deviceId and nodes are filled on first use and then reused for the
 * whole process. Nothing shown here resets them. buildType stays null until setReleaseBuildType
 * runs, and until then getBuildType logs a warning on every call. findConfiguredNode and
 * getAppVersionWithLogger depend on the "config" and "logger" managers being registered in
 * ServiceManager.
 */
package com.dortevik.hm.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IConfigurationManager;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Node;

import java.io.File;
import java.util.ArrayList;

public class SystemUtils {

    /**
     * Cached after the first non-empty lookup in getDeviceId, so later calls ignore their context.
     */
    private static String deviceId;

    private static String buildType;
    private static String deviceName;

    /**
     * Built once by getNodes from three parallel string-array resources and shared by every
     * caller.
     */
    private static ArrayList<Node> nodes;

    public static void setReleaseBuildType() {
        buildType = "release";
    }

    public static String getBuildType() {
        if(buildType == null) {
            Log.w("SystemUtils", "sBuildType is null. Need to initialize application parameters! See initiateAppParams()");
        }
        return buildType;
    }

    public static boolean isDebugBuild() {
        // The literal-first equals makes a null build type count as non-debug, so this returns
        // false before initialisation or after setReleaseBuildType.
        return "alpha".equals(getBuildType()) || "debug".equals(getBuildType());
    }

    /**
     * Find configured node from the list of all nodes
     */
    public static Node findConfiguredNode(Context context) {
        IConfigurationManager configurationManager = (IConfigurationManager) ServiceManager.getInstance().getManager("config");
        // The default configuration key is compared against each node's URL, not its name; an
        // empty or null key yields null without touching the node list.
        String defaultNodeName = configurationManager.getDefaultConfiguration().getKey();
        if (TextUtils.isEmpty(defaultNodeName)) {
            return null;
        }
        // On the first call this also builds the cached node list, so context must be non-null
        // then.
        for (Node node : getNodes(context)) {
            if (defaultNodeName.equals(node.getUrl())) {
                return node;
            }
        }
        return null;
    }

    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The manufacturer is dropped when the model already starts with it. For example,
        // manufacturer "abc" with model "Z5" gives "Abc Z5", while model "abc Z5" gives "Abc Z5"
        // through capitalize(model).
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    public static String getDeviceName(Context context) {
        // A cached non-empty name wins, so the context is consulted only until a name has been
        // stored.
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        }

        if (context != null) {
            // The system device name may be absent; if so the null or empty value is overwritten
            // below by the model name.
            deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            if (!TextUtils.isEmpty(deviceName)) {
                return deviceName;
            }
        }

        deviceName = getDeviceModelName();

        return deviceName;
    }

    /**
     * Get the Android ID of the device, falling back to the build serial.
     */
    public static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            // ANDROID_ID is preferred, and Build.SERIAL is used only when it is empty.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = android.os.Build.SERIAL;
            }
        }

        return deviceId;
    }

    /**
     * Get path for external file.
     */
    public static String getExternalFilesPath(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        // Returns "" when there is no external files directory or storage is not mounted, so
        // callers must check for an empty path.
        if (externalFilesDir != null
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return externalFilesDir.getAbsolutePath();
        }

        return "";
    }

    public static ArrayList<Node> getNodes(Context context) {
        if (nodes == null) {
            Resources rs = context.getResources();
            String[] nodeNames = rs.getStringArray(R.array.list_node_names);
            String[] nodeApiUrls = rs.getStringArray(R.array.list_node_api_urls);
            String[] nodeActivationUrls = rs.getStringArray(R.array.list_node_activation_urls);
            nodes = new ArrayList<>();
            // Names drive the loop, so the URL and activation arrays must be at least as long as
            // the names array or indexing throws.
            for (int i = 0; i < nodeNames.length; i++) {
                nodes.add(new Node(nodeNames[i], nodeApiUrls[i], nodeActivationUrls[i]));
            }
        }
        return nodes;
    }

    public static String getAppVersion(final Context context) {
        // Debug and alpha builds get the logger path appended.
        return getAppVersionWithLogger(context, isDebugBuild());
    }

    /**
     * Get application version with or without logger path
     */
    public static String getAppVersionWithLogger(final Context context, boolean needAppendLoggerPath) {
        String version;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            StringBuilder builder = new StringBuilder();

            // The version name is cut to at most 25 characters. For example, versionName "1.2.3"
            // with versionCode 45 becomes "1.2.3 (45)", and "1.2.3 (45), SL <logPath>" when the
            // path is appended.
            int length = Math.min(pInfo.versionName.length(), 25);

            builder.append(pInfo.versionName.substring(0, length));
            builder.append(" (");
            builder.append(pInfo.versionCode);
            builder.append(")");
            if (needAppendLoggerPath) {
                String loggerFilePath = ((ILoggerManager) ServiceManager.getInstance().getManager("logger")).getLogPath();
                builder.append(", ")
                        .append("SL ")
                        .append(loggerFilePath);
            }

            version = builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is treated as impossible, and the method returns an empty string
            // instead of throwing.
            Log.wtf(SystemUtils.class.getName(), "Cannot find registered package for running application.");
            version = "";
        }

        return version;
    }

    /**
     * Hide a software keyboard.
     *
     * @param token   - window token from an EditText.
     * @param context - the view's Context.
     */
    public static void hideKeyboard(IBinder token, Context context) {
        // A null context makes this a no-op.
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    public static boolean isLocationModeOn(Context context) {
        // A missing setting is read as LOCATION_MODE_OFF, so it counts as off.
        int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        return mode != Settings.Secure.LOCATION_MODE_OFF;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service reports the provider as disabled instead of throwing.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Starts activity from intent
     *
     * @param context context for activity start
     */
    public static boolean startActivitySafely(Context context, Intent intent) {

        // Only ActivityNotFoundException turns into false; any other exception from startActivity
        // still propagates.
        boolean isStarted = true;

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            isStarted = false;
        }

        return isStarted;
    }

    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // The context is unused. A null callback means no completion notice, and flush pushes the
        // removal to persistent storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    public static void setSoftInputStateVisible(Window window) {
        if (window != null) {
            // A null window is ignored.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private static String capitalize(String s) {
        // A null input yields "". Otherwise only the first character is upper-cased, so "abc"
        // becomes "Abc".
        if (s == null) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
