/*
 * Wraps a native client-logging library for an Android app: each public method forwards one event
 * or command to JniCLWrapper, and catches any RuntimeException it throws. initCLConfig must run
 * first. It prepares the bundled SQLite file, creates the single-thread executor the async methods
 * rely on, and hands a filled CLConfig plus this object to the native side. Uploads start in two
 * ways. Foreground and network-change events queue a native upload. The native side then calls
 * back into onUploadCB, which checks connectivity, gzips the payload and posts it over a
 * certificate-pinned OkHttp client. The outcome goes back to native code through onLogsUploaded.
 */
package com.dortevik.jcc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dortevik.jcc.types.CLConfig;
import com.dortevik.jcc.types.CLDeviceSettings;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.jcc.uploader.UploaderListener;
import com.dortevik.jcc.utils.CLLog;
import com.dortevik.jcc.utils.SharedLibUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as the UploaderListener handed to JniCLWrapper.initCL, so native code reaches onUploadCB
 * through this instance.
 */
public class ClientLoggingWrapper implements UploaderListener {
    private Context mContext;
    private CLTypes.LogLevel mLogLevel;
    /**
     * Stays null until initCLConfig runs, so every method that queues work (uploads,
     * clearLogFileAsync, setWebConfigAsync, the upload callback) needs initCLConfig to have been
     * called first.
     */
    private Executor mExecutor;

    public final static String ANDROID = "Android";
    private final static String LOG_FILE = "ooma_debug_log.txt";
    /**
     * Legacy database name, looked up under the app's database directory only so that
     * deleteOldDbIfExists can remove it.
     */
    private final static String OLD_DB_NAME = "csl_database.db";
    /**
     * Serves both as the raw resource name of the bundled template and, with DB_NAME_EXTENSION
     * appended, as the file name in app-private storage whose path is given to the native library.
     */
    private final static String DB_NAME = "ooma_csl";
    private final static String DB_NAME_EXTENSION = ".sqlite";
    /**
     * Capacity of the direct buffer copyFile uses to stream the template database to disk.
     */
    private final static int DB_BUFFER_SIZE = 10485760;     // 10 MB
    /**
     * copyDB replaces an existing database file only when its length exceeds this many bytes; at
     * exactly this size it is kept.
     */
    private final static int DB_MAX_SIZE = 20971520;       // 20 MB

    public ClientLoggingWrapper(Context context) {
        mContext = context;
    }

    /**
     * Central failure path for most wrappers. Because isDebug always returns false, it takes the
     * else branch: it logs locally, then also records the message as a native runtime error. A
     * failure of that second native call is only logged, so the caller never sees an exception.
     */
    private void logErrorOrThrow(String errorMessage) {
        if (isDebug()) {
            throw new RuntimeException(errorMessage);
        } else {
            // Logging locally first keeps a trace even if the native error call below fails too.
            CLLog.e(errorMessage);
            try {
                JniCLWrapper.logRuntimeError(errorMessage);
            } catch (RuntimeException ex) {
                CLLog.e("Error is occurred during logging Error: " + ex.getMessage());
            }
        }
    }

    /**
     * Returns true only when JniCLWrapper.initCL returns 0. Any other return value, or a caught
     * RuntimeException, gives false. Calling it again replaces mExecutor with a new executor, and
     * the old one is not shut down here.
     */
    public boolean initCLConfig(String appName, String appVersion, String devId, String login,
                                String sdCardPathForCLFolder, IGoogleAnalyticsListener googleAnalyticsListener) {
        // Removes the legacy file and then prepares the current database file before configuring,
        // because dbFilePath below points at the file copyDB may have just written.
        deleteOldDbIfExists();
        copyDB();

        // A single thread runs queued tasks one at a time in submission order, so uploads, log
        // clears and upload callbacks never overlap each other.
        mExecutor = Executors.newSingleThreadExecutor();
        CLConfig clConfig = new CLConfig();
        clConfig.setAppName(appName);
        clConfig.setAppVersion(appVersion);
        clConfig.setDevId(devId);
        clConfig.setDevManufacturer(Build.MANUFACTURER);
        clConfig.setExt("000");
        clConfig.setHwInfo(Build.MODEL);
        // A null login becomes an empty string, so the native side always receives a non-null
        // value.
        clConfig.setLogin(login != null ? login : "");
        clConfig.setOsName(ANDROID);
        clConfig.setOsVersion(Build.VERSION.RELEASE);
        clConfig.setCustomerPk("");
        clConfig.setLocalIp(SharedLibUtils.getIPAddress());
        // isDebug returns false, so the configured level is always LOG_LEVEL_MANDATORY.
        if (isDebug()) {
            clConfig.setLogLevel(CLTypes.LogLevel.LOG_LEVEL_VERY_DETAILED.getValue());
        } else {
            clConfig.setLogLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY.getValue());
        }
        clConfig.setShouldClearDebugLogFile(false);
        clConfig.setClFolderPath(sdCardPathForCLFolder);

        // Resolves to the same file copyDB wrote, so native code opens the prepared copy and not
        // the raw resource.
        File dbFile = mContext.getFileStreamPath(DB_NAME + DB_NAME_EXTENSION);
        String dbFilePath = dbFile.getPath();

        clConfig.setDbFilePath(dbFilePath);
        // The log file path is set to the same folder path as setClFolderPath above.
        clConfig.setLogFilePath(sdCardPathForCLFolder);
        clConfig.setUserDialPlan("US");
        clConfig.setAppLocale("en-US");
        clConfig.setSysLocale("en-US");
        try {
            if (JniCLWrapper.initCL(clConfig, this, googleAnalyticsListener) == 0) {
                return true;
            }
        } catch (RuntimeException ex) {
            // The failure is logged at debug level here rather than through logErrorOrThrow, and
            // the method then falls through to return false.
            CLLog.d("Error is occurred during CL config initializing: " + ex.getMessage());
            if (isDebug()) {
                throw new RuntimeException(ex.getMessage());
            }
        }

        return false;
    }

    public void checkCLDbSizeAndCleanUpIfNeeded() {
        try {
            JniCLWrapper.checkDbSizeAndCleanUpIfNeeded();
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during clearing database file: " + ex.getMessage());
        }
    }

    /**
     * Pushes the native queue to storage on the caller's thread. Failures go through
     * logErrorOrThrow.
     */
    public void flush() {
        try {
            JniCLWrapper.flush();
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during flush CL queue" + ex.getMessage());
        }
    }

    /**
     * Runs on the executor thread, so it returns before anything is sent. The order matters: the
     * start marker is logged first, then flush persists queued records including that marker, so
     * uploadAllRecords sees them.
     */
    public void uploadAllCLRecords() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JniCLWrapper.logCLUploadingStart();
                    JniCLWrapper.flush();
                    JniCLWrapper.uploadAllRecords();
                } catch (RuntimeException ex) {
                    logErrorOrThrow("Error is occurred during uploading all events: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * No catch here, unlike the other wrappers, so a RuntimeException from the native call reaches
     * the caller.
     */
    public String getVersion() {
        return JniCLWrapper.getVersion();
    }

    /**
     * Runs synchronously and only logs failures; clearLogFileAsync runs this same method on the
     * executor.
     */
    public void clearCLLogFile() {
        try {
            JniCLWrapper.clearLogFile();
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during clearing log file: " + ex.getMessage());
        }
    }

    public void clearLogFileAsync() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                clearCLLogFile();
            }
        });
    }

    /**
     * All three arguments, including the overwrite flag as a string, pass to native code
     * unchanged.
     */
    public void setUserData(String key, String value, String overwrite) {
        try {
            JniCLWrapper.setUserData(key, value, overwrite);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during set user data: " + ex.getMessage());
        }
    }

    /**
     * Takes a raw level value. Unlike the enum overload below, it leaves mLogLevel unchanged.
     */
    public void setLogLevel(int value) {
        try {
            JniCLWrapper.setLogLevel(value);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during set log level: " + ex.getMessage());
        }
    }

    /**
     * mLogLevel is assigned before the native call, so it holds the requested level even when the
     * native call throws.
     */
    public void setLogLevel(CLTypes.LogLevel logLevel) {
        try {
            mLogLevel = logLevel;
            JniCLWrapper.setLogLevel(logLevel.getValue());
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during set log level: " + ex.getMessage());
        }
    }

    public void setWebConfigAsync(String configHost, String certificateHash) {
        // The web config is not applied; only an empty task is queued
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void logAppActive() {
        try {
            JniCLWrapper.logSystemActive();
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging App Active: " + ex.getMessage());
        }
    }

    public void logAppInactive() {
        try {
            JniCLWrapper.logSystemInactive();
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging App Inactive: " + ex.getMessage());
        }
    }

    public void logAppBackground() {
        try {
            JniCLWrapper.logSystemBackground();
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging App Background: " + ex.getMessage());
        }
    }

    /**
     * The upload is only queued on the executor, so the foreground event logged next is not
     * guaranteed to be part of that batch. A RuntimeException from either step goes to
     * logErrorOrThrow.
     */
    public void logAppForeground() {
        try {
            uploadAllCLRecords();
            JniCLWrapper.logSystemForeground();
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging App Foreground: " + ex.getMessage());
        }
    }

    public void logAppTerminated() {
        try {
            JniCLWrapper.logSystemAppTerminated();
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging App Terminated: " + ex.getMessage());
        }
    }

    /**
     * After the crash is recorded, the forcefully flag is set. This lets the next logNetChange
     * start an upload on any reachable network, not only Wi-Fi. If the native call throws, the
     * flag is not set.
     */
    public void logAppCrash(String crashName, String exceptionName, String stack, double crashCount, boolean fatal) {
        try {
            JniCLWrapper.logSystemCrash(crashName, exceptionName, stack, crashCount, fatal);
            SharedLibUtils.setForcefully(mContext, true);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging App Crash: " + ex.getMessage());
        }
    }

    /**
     * Reports device-wide memory from ActivityManager in whole mebibytes, truncated by integer
     * division.
     */
    public void logAppMemory() {
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // For example, availMem = 1,610,612,736 and totalMem = 4,294,967,296 give 1536
            // available and 2560 used.
            long availableMegs = mi.availMem / 1048576;
            long usedMegs = (mi.totalMem - mi.availMem) / 1048576;
            JniCLWrapper.logSystemLowMemory(availableMegs, usedMegs);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging App LowMemory: " + ex.getMessage());
        }
    }

    public void logAppSize(double appSize) {
        try {
            JniCLWrapper.logSystemAppSize(appSize);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging App Size: " + ex.getMessage());
        }
    }

    public void logAppDeviceSettingsChanged(CLDeviceSettings clDeviceSettings) {
        try {
            JniCLWrapper.logSystemDeviceSettingsChanged(clDeviceSettings);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging App Active: " + ex.getMessage());
        }
    }

    /**
     * Reads the previously stored network status and the carrier name from SharedLibUtils and
     * sends both with the start event.
     */
    public void logAppStart() {
        try {
            CLTypes.NetworkStatus oldNetworkStatus = SharedLibUtils.getOldNetworkStatus(mContext);
            String carrierName = SharedLibUtils.getCarrierName(mContext);
            JniCLWrapper.logAppStart(oldNetworkStatus, carrierName);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging App Start: " + ex.getMessage());
        }
    }

    /**
     * Logs the old and new network status and then decides whether to upload. The old status comes
     * from SharedLibUtils; whether that helper stores the new one is not done here.
     */
    public void logNetChange() {
        try {
            CLTypes.NetworkStatus oldNetworkStatus = SharedLibUtils.getOldNetworkStatus(mContext);
            CLTypes.NetworkStatus newNetworkStatus = SharedLibUtils.getNetworkStatus(mContext);
            String carrierName = SharedLibUtils.getCarrierName(mContext);
            String localIP = SharedLibUtils.getIPAddress();

            JniCLWrapper.logSystemNetChange(oldNetworkStatus, newNetworkStatus, carrierName, localIP);

            boolean forcefully = SharedLibUtils.isForcefully(mContext);
            // && binds tighter than ||, so an upload starts in two cases: on a change from
            // anything else to Wi-Fi, or when the crash flag is set and the new status is not
            // NOT_REACHABLE. Example: old WWAN, new Wi-Fi uploads. Old Wi-Fi, new Wi-Fi, flag
            // false skips. Old Wi-Fi, new WWAN, flag true uploads.
            if (!oldNetworkStatus.equals(CLTypes.NetworkStatus.REACHABLE_VIA_WIFI)
                    && newNetworkStatus.equals(CLTypes.NetworkStatus.REACHABLE_VIA_WIFI)
                    || (forcefully && !newNetworkStatus.equals(CLTypes.NetworkStatus.NOT_REACHABLE))) {
                CLLog.d("Network is changed, try to upload logs...");
                uploadAllCLRecords();
            }
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging App Network Change: " + ex.getMessage());
        }
    }

    public void logCLUIAlert(String category, String alert) {
        try {
            JniCLWrapper.logUIAlert(category, alert);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging UI alert: " + ex.getMessage());
        }
    }

    /**
     * The enum's getValue(), not its name, is what reaches native code; the same holds for the
     * issue and GA-event wrappers below.
     */
    public void logCLUIView(CLTypes.OomaScreen screenName) {
        try {
            JniCLWrapper.logUIView(screenName.getValue());
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging UI screen: " + ex.getMessage());
        }
    }

    public void logLClogReportedIssue(CLTypes.IssueCategory issueCategory, String issueDescription) {
        try {
            JniCLWrapper.logReportedIssue(issueCategory.getValue(), issueDescription);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging Report Issuen: " + ex.getMessage());
        }
    }

    public void logCLUIEvent(CLTypes.GaCategory eventCategory, CLTypes.GaAction gaAction, CLTypes.GaLabel gaLabel) {
        try {
            JniCLWrapper.logUIEvent(eventCategory.getValue(), gaAction.getValue(), gaLabel.getValue());
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging UI event: " + ex.getMessage());
        }
    }

    /**
     * Same as the three-argument overload, but it also forwards a numeric value through the
     * separate native logUIEventWithValue entry point.
     */
    public void logCLUIEvent(CLTypes.GaCategory eventCategory, CLTypes.GaAction gaAction, CLTypes.GaLabel gaLabel, long gaValue) {
        try {
            JniCLWrapper.logUIEventWithValue(eventCategory.getValue(), gaAction.getValue(), gaLabel.getValue(), gaValue);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging UI event: " + ex.getMessage());
        }
    }

    public void addCallLocationAndMotion(double callId, double deviceId,
                                         double extensionId, String motion) {
        try {
            JniCLWrapper.addLocationAndMotion(callId, deviceId, extensionId, motion);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during adding location and motion: " + ex.getMessage());
        }
    }

    /**
     * Power-save mode comes from PowerManager and the battery level from SharedLibUtils. The
     * motion state string is passed through unchanged.
     */
    public void logBatteryLevel(String motionState) {
        try {
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            boolean isPowerSaveMode = powerManager.isPowerSaveMode();
            double batteryLevel = SharedLibUtils.getBatteryLevel(mContext);
            JniCLWrapper.logRuntimeBatteryLevel(batteryLevel, isPowerSaveMode, motionState);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging Battary Level: " + ex.getMessage());
        }
    }

    public void logWebRequest(String method, String url, String headers, String body) {
        try {
            JniCLWrapper.logRuntimeWebRequest(method, url, headers, body);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging Web Request: " + ex.getMessage());
        }
    }

    public void logWebResponse(String url, String headers, String body) {
        try {
            JniCLWrapper.logRuntimeWebResponse(url, headers, body);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging web response: " + ex.getMessage());
        }
    }

    public void logLoginStart() {
        try {
            JniCLWrapper.logRuntimeLoginStart();
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging Login Start: " + ex.getMessage());
        }
    }

    public void logLoginResult(String result) {
        try {
            JniCLWrapper.logRuntimeLoginResult(result);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging Login Result: " + ex.getMessage());
        }
    }

    public void logFiveLoginAttempts() {
        try {
            JniCLWrapper.logRuntimeFiveLoginAttempts();
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging Five Login Attempts: " + ex.getMessage());
        }
    }

    public void logWarning(String details) {
        try {
            JniCLWrapper.logRuntimeWarning(details);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging Warning: " + ex.getMessage());
        }
    }

    /**
     * Catches failures with a plain local log instead of logErrorOrThrow. That helper itself calls
     * logRuntimeError, so routing through it would only repeat the same failing native call.
     */
    public void logSysRuntimeError(String details) {
        try {
            JniCLWrapper.logRuntimeError(details);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging Error: " + ex.getMessage());
        }
    }

    public void logRemoteNotification(String pushData, String sourceApp, String pushType) {
        try {
            JniCLWrapper.logSystemRemoteNotification(pushData, sourceApp, pushType);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging Remote Notification: " + ex.getMessage());
        }
    }

    public void logLocalNotification(String pushType) {
        try {
            JniCLWrapper.logSystemLocalNotification(pushType);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging Local Notification: " + ex.getMessage());
        }
    }

    /**
     * Returns null when the native call throws, so callers must handle a null result.
     */
    public String getLastRecords(int recordsCount) {
        String lastCLRecords = null;
        try {
            lastCLRecords = JniCLWrapper.getLastRecords(recordsCount);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during getting last " + recordsCount + " rows: " + ex.getMessage());
        }

        return lastCLRecords;
    }

    public void logDebugMsg(CLTypes.LogLevel logLevel, String msg) {
        try {
            JniCLWrapper.logDebugMsg(logLevel.getValue(), msg);
        } catch (RuntimeException ex) {
            logErrorOrThrow("Error is occurred during logging debug msg: " + ex.getMessage());
        }
    }

    /**
     * This and every logHM* wrapper below only log failures locally and never report them back
     * through logErrorOrThrow.
     */
    public void logHMRequestFailed(String url, String error) {
        try {
            JniCLWrapper.logHMRequestFailed(url, error);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMRequestFailed: " + ex.getMessage());
        }
    }

    public void logHMPairingModeRequested() {
        try {
            JniCLWrapper.logHMPairingModeRequested();
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMPairingModeRequested: " + ex.getMessage());
        }
    }

    public void logHMPairingModeCancelled() {
        try {
            JniCLWrapper.logHMPairingModeCancelled();
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMPairingModeCancelled: " + ex.getMessage());
        }
    }

    public void logHMPairingModeRequestFailed(String reason) {
        try {
            JniCLWrapper.logHMPairingModeRequestFailed(reason);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMPairingModeRequestFailed: " + ex.getMessage());
        }
    }

    public void logHMPushTokenRegistrationRequested(String apnToken) {
        try {
            JniCLWrapper.logHMPushTokenRegistrationRequested(apnToken);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMPushTokenRegistrationRequested: " + ex.getMessage());
        }
    }

    public void logHMPushTokenRegistrationSuccess(String apnToken) {
        try {
            JniCLWrapper.logHMPushTokenRegistrationSuccess(apnToken);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMPushTokenRegistrationSuccess: " + ex.getMessage());
        }
    }

    public void logHMPushTokenRegistrationFailed(String reason, String apnToken) {
        try {
            JniCLWrapper.logHMPushTokenRegistrationFailed(reason, apnToken);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMPushTokenRegistrationFailed: " + ex.getMessage());
        }
    }

    public void logHMPushTokenUnregistered(String apnToken) {
        try {
            JniCLWrapper.logHMPushTokenUnregistered(apnToken);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMPushTokenUnregistered: " + ex.getMessage());
        }
    }

    public void logHMDeviceRegistered(int deviceCount, String deviceId) {
        try {
            JniCLWrapper.logHMDeviceRegistered(deviceCount, deviceId);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMDeviceRegistered: " + ex.getMessage());
        }
    }

    public void logHMHMSEvent(String eventJSONString) {
        try {
            JniCLWrapper.logHMHMSEvent(eventJSONString);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMHMSEvent: " + ex.getMessage());
        }
    }

    public void logHMDDeviceRenamed(int deviceCount, String deviceId) {
        try {
            JniCLWrapper.logHMDDeviceRenamed(deviceCount, deviceId);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMDDeviceRenamed: " + ex.getMessage());
        }
    }

    public void logHMDDeviceUnpaired(int deviceCount) {
        try {
            JniCLWrapper.logHMDDeviceUnpaired(deviceCount);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMDDeviceUnpaired: " + ex.getMessage());
        }
    }

    public void logHMActiveModeChanged(int deviceCount, String modeName) {
        try {
            JniCLWrapper.logHMActiveModeChanged(deviceCount, modeName);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMActiveModeChanged: " + ex.getMessage());
        }
    }

    public void logHMStartTimeAdded(int modeCount, int hmsId, String modeId) {
        try {
            JniCLWrapper.logHMStartTimeAdded(modeCount, hmsId, modeId);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMStartTimeAdded: " + ex.getMessage());
        }
    }

    public void logHMStartTimeDeleted(int modeCount, int startTimesCount, String modeId) {
        try {
            JniCLWrapper.logHMStartTimeDeleted(modeCount, startTimesCount, modeId);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMStartTimeDeleted: " + ex.getMessage());
        }
    }

    public void logHMModeCreated(String modeName) {
        try {
            JniCLWrapper.logHMModeCreated(modeName);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMModeCreated: " + ex.getMessage());
        }
    }

    public void logHMModeRenamed(int modeCount, String modeName) {
        try {
            JniCLWrapper.logHMModeRenamed(modeCount, modeName);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMModeRenamed: " + ex.getMessage());
        }
    }

    public void logHMModeDeleted(int modeCount, String modeName) {
        try {
            JniCLWrapper.logHMModeDeleted(modeCount, modeName);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMModeDeleted: " + ex.getMessage());
        }
    }

    public void logHMDeviceRegistrationFailed(int deviceCount, String sourceName) {
        try {
            JniCLWrapper.logHMDeviceRegistrationFailed(deviceCount, sourceName);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMDeviceRegistrationFailed: " + ex.getMessage());
        }
    }

    public void logHMEmergencyAddressChanged(String emergencyAddressString) {
        try {
            JniCLWrapper.logHMEmergencyAddressChanged(emergencyAddressString);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMEmergencyAddressChanged: " + ex.getMessage());
        }
    }

    public void logHM911CallPlaced(String sourceName) {
        try {
            JniCLWrapper.logHM911CallPlaced(sourceName);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHM911CallPlaced: " + ex.getMessage());
        }
    }

    public void logHMAccountInfoChanged(String sourceName) {
        try {
            JniCLWrapper.logHMAccountInfoChanged(sourceName);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMAccountInfoChanged: " + ex.getMessage());
        }
    }

    public void logHMNotificationSettingsChanged(int deviceCount, int notificationsType, String sourceName) {
        try {
            JniCLWrapper.logHMNotificationSettingsChanged(deviceCount, notificationsType, sourceName);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMNotificationSettingsChanged: " + ex.getMessage());
        }
    }

    public void logHMNotificationContactAdded(int deviceCount, String sourceName) {
        try {
            JniCLWrapper.logHMNotificationContactAdded(deviceCount, sourceName);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMNotificationContactAdded: " + ex.getMessage());
        }
    }

    public void logHMNotificationContactDeleted(int deviceCount, String sourceName) {
        try {
            JniCLWrapper.logHMNotificationContactDeleted(deviceCount, sourceName);
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during logging logHMNotificationContactDeleted: " + ex.getMessage());
        }
    }

    /**
     * Native code calls this when it has a payload to send, passing that payload as sourceName.
     * Only Wi-Fi or WWAN proceeds. Any other status reports a failure immediately with the status
     * name, so native code still gets a result.
     */
    @Override
    public void onUploadCB(String sourceName) {
        // Check internet connection
        CLTypes.NetworkStatus networkStatus = SharedLibUtils.getNetworkStatus(mContext);
        if (networkStatus.equals(CLTypes.NetworkStatus.REACHABLE_VIA_WIFI)
                || networkStatus.equals(CLTypes.NetworkStatus.REACHABLE_VIA_WWAN)) {
            uploadLogsAsync(sourceName);
        } else {
            String statusName = networkStatus.name();
            onLogsUploaded("Upload logs error: network is " + statusName);
            CLLog.d("Can't upload logs, since network is: " + statusName);
        }
    }

    /**
     * An empty or null message means success. Both native calls are made in every case: one
     * records the result event, the other tells the uploader whether its batch was accepted.
     */
    private void onLogsUploaded(String message) {
        boolean success = TextUtils.isEmpty(message);
        JniCLWrapper.logCLUploadingResult(success, message);
        JniCLWrapper.uploaded(success);
    }

    /**
     * The network request is made synchronously on the executor thread, off the caller's thread.
     * Every outcome (success, HTTP failure or IOException) ends in exactly one onLogsUploaded
     * call.
     */
    private void uploadLogsAsync(String sourceName) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CertificatePinner.Builder certificatePinnerBuilder = new CertificatePinner.Builder();
                // Pins each hash from the native side to the upload host with the sha256/ prefix
                // OkHttp expects. A connection succeeds only if the server chain matches one of
                // them.
                for (String subHash : getCertHashes()) {
                    final String pin = "sha256/" + subHash;
                    certificatePinnerBuilder.add("logupload.example", pin);
                }
                CertificatePinner certificatePinner = certificatePinnerBuilder.build();

                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .certificatePinner(certificatePinner)
                        .build();

                try {
                    // The client is built without a cache here, so the delete runs only if a cache
                    // is configured.
                    if (okHttpClient.cache() != null) {
                        okHttpClient.cache().delete();
                    }
                    // The Firebase Performance wrapper runs the call synchronously while also
                    // recording network metrics. The body is the gzipped sourceName payload.
                    Response response = FirebasePerfOkHttpClient
                            .execute(okHttpClient
                                    .newCall(gZipRequest("logupload.example", sourceName)));
                    // The response is closed before the status check. isSuccessful only reads the
                    // status code, so it stays valid after close.
                    response.close();
                    if (response.isSuccessful()) {
                        CLLog.d("Uploaded successfully");
                        onLogsUploaded("");
                    } else {
                        CLLog.d("Can't upload logs: upload failed");
                        onLogsUploaded("Upload failed");
                    }
                } catch (IOException e) {
                    CLLog.d("Can't upload logs: " + e.getMessage());
                    onLogsUploaded(e.getMessage());
                }
            }
        });
    }

    private Request gZipRequest(String url, String json) throws IOException {

        byte[] data = json.getBytes("UTF-8");

        // Compress
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Closing the gzip stream writes the trailer, so toByteArray after close returns a
        // complete gzip member; reading it earlier would give a truncated body.
        OutputStream out = new GZIPOutputStream(baos);
        out.write(data);
        out.close();
        byte[] compressed = baos.toByteArray();
        // The variable name notwithstanding, the request built here is a POST.
        Request requestDelete = new Request.Builder()
                .url(System.getProperty("hm.log.url", "https://" + url) + "/_bulk")
                .post(RequestBody.create(MediaType.parse("application/x-ndjson"), compressed))
                .addHeader("Content-Type", "application/x-ndjson")
                .addHeader("Content-Encoding", "gzip")
                .addHeader("Authorization", "Basic " + JniCLWrapper.getAuthString())
                .build();
        return requestDelete;
    }

    /**
     * Returns null when the native call throws.
     */
    private String[] getCertHashes() {
        try {
            return JniCLWrapper.getCertHashes();
        } catch (RuntimeException ex) {
            CLLog.e("Error is occurred during getting hashes of certificates: " + ex.getMessage());
        }

        return null;
    }

    /**
     * Always false, so every isDebug branch in this class takes its release path.
     */
    private boolean isDebug() {
        return false;
    }

    /**
     * Only deletes when the legacy file exists; a failed delete is logged and startup continues.
     */
    private void deleteOldDbIfExists() {
        File file = mContext.getDatabasePath(OLD_DB_NAME);
        if (file.exists()) {
            if (file.delete()) {
                CLLog.d("Old database was successfully deleted");
            } else {
                CLLog.e("Error during deleting old database");
            }
        }
    }

    /**
     * Leaves an existing database file alone if it is within DB_MAX_SIZE. It copies the bundled
     * template only when the file is missing or oversized. For example, a 25 MB file is deleted
     * and re-copied, while a 15 MB file is kept as is. If the delete fails, the oversized file
     * stays in place.
     */
    private void copyDB() {
        Resources appResources = mContext.getResources();
        // Looks up the raw resource named DB_NAME in this app's package. The stream opened on the
        // next line is closed at the end of this method on every path.
        int resID = appResources.getIdentifier(DB_NAME, "raw", mContext.getPackageName());
        InputStream in = appResources.openRawResource(resID);
        // Uses the same name as initCLConfig, so both refer to one file in app-private storage.
        File file = mContext.getFileStreamPath(DB_NAME + DB_NAME_EXTENSION);
        if (!file.exists()) {
            copyFile(file, in);
        } else {
            long fileSize = file.length();
            if (fileSize > DB_MAX_SIZE) {
                CLLog.d("DB file is more then 20 MB");
                if (file.delete()) {
                    copyFile(file, in);
                } else {
                    CLLog.e("Can't delete overloaded db file");
                }
            }
        }
        try {
            in.close();
        } catch (IOException e) {
            CLLog.e(e.getMessage());
        }
    }

    /**
     * Streams the input into the file through NIO channels. If the file cannot be opened, it logs
     * and returns with nothing written. IOExceptions during the copy are logged, not thrown, so a
     * partial file can remain.
     */
    private void copyFile(File file, InputStream in) {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
        } catch (FileNotFoundException f) {
            CLLog.e(f.getMessage());
            return;
        }

        ReadableByteChannel readableByteChannel = Channels.newChannel(in);
        WritableByteChannel writableByteChannel = Channels.newChannel(fout);

        // A direct buffer of DB_BUFFER_SIZE bytes is allocated on every copy, regardless of how
        // large the resource is.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(DB_BUFFER_SIZE);
        try {
            // Keeps looping while reads have not hit end of stream or bytes are still buffered.
            // Example: a 4 KB read, then flip, write 4 KB and compact leaves position 0. Later, a
            // read of -1 with position 0 ends the loop. If a write is partial, compact keeps the
            // leftover bytes for the next pass, so nothing is lost.
            while (readableByteChannel.read(byteBuffer) > -1 || byteBuffer.position() > 0) {
                ((Buffer) byteBuffer).flip();
                writableByteChannel.write(byteBuffer);
                // compact moves unwritten bytes to the front and reopens the buffer for the next
                // read.
                byteBuffer.compact();
            }
        } catch (IOException e) {
            CLLog.e(e.getMessage());
        } finally {
            // Closing a channel from Channels.newChannel also closes the stream it wraps, so this
            // closes both the resource stream and the file.
            try {
                readableByteChannel.close();
                writableByteChannel.close();
            } catch (IOException e) {
                CLLog.e(e.getMessage());
            }
        }
    }
}
