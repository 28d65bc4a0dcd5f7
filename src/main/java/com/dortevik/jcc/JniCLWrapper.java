/*
 * Declares the Java entry points of a native logging library: setup, event logging by area
 * (system, runtime, UI, HM devices), upload control and record access. Every method except the
 * two-argument logDebugMsg is native. Each native call links only once a library defining it is
 * loaded, such as the cl-lib library that SharedLibraryLoader loads; before that, a call throws
 * UnsatisfiedLinkError. initCL receives the configuration and both listeners, and the log methods
 * return an int whose meaning native code defines. The class and its members are package-private,
 * so only code in com.dortevik.jcc can call them.
 */
package com.dortevik.jcc;

import com.dortevik.jcc.types.CLConfig;
import com.dortevik.jcc.types.CLDeviceSettings;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.jcc.uploader.UploaderListener;

class JniCLWrapper {
    /**
     * The throws RuntimeException clauses in this class name an unchecked exception, so they
     * document behaviour but do not force callers to catch anything. The config and both listeners
     * go to native code in this one call.
     */
    static native int initCL(CLConfig config, UploaderListener uploader, IGoogleAnalyticsListener gaListener) throws RuntimeException;

    static native void setFileLoggingEnabled(boolean enabled) throws RuntimeException;

    static native String getVersion();
    /**
     * overwrite is passed as a String rather than a boolean, exactly as the caller gives it.
     */
    static native int setUserData(String key, String value, String overwrite) throws RuntimeException;
    /**
     * Coordinates and accuracy go as doubles; motionActivity is free text.
     */
    static native int addLocationAndMotion(double latitude, double longitude, double accuracy, String motionActivity) throws RuntimeException;
    static native int logAppStart(CLTypes.NetworkStatus networkStatus, String details) throws RuntimeException;
    static native int logSystemBackground() throws RuntimeException;
    static native int logSystemForeground() throws RuntimeException;
    static native int logSystemActive() throws RuntimeException;
    static native int logSystemInactive() throws RuntimeException;
    static native int logSystemAppTerminated() throws RuntimeException;
    static native int logSystemLowMemory(double memory, double threshold) throws RuntimeException;
    static native int logSystemAppSize(double kilobytes) throws RuntimeException;
    /**
     * Crash details go as text, and crashTime is a double rather than a long.
     */
    static native int logSystemCrash(String type, String signal, String stack, double crashTime, boolean first) throws RuntimeException;
    /**
     * Takes a CLDeviceSettings object rather than separate values. That class has no getters, so
     * Java code outside it cannot read those values back.
     */
    static native int logSystemDeviceSettingsChanged(CLDeviceSettings settings) throws RuntimeException;
    static native int logSystemLocalNotification(String type) throws RuntimeException;
    static native int logSystemRemoteNotification(String activity, String foreground, String content) throws RuntimeException;
    static native int logSystemNetChange(CLTypes.NetworkStatus currentStatus, CLTypes.NetworkStatus connectionStatus, String networkId, String connectionId) throws RuntimeException;
    /**
     * The start and the result of an upload are logged by separate calls, and the result carries a
     * success flag and a message.
     */
    static native int logCLUploadingStart() throws RuntimeException;
    static native int logCLUploadingResult(boolean uploadingResult, String message) throws RuntimeException;
    static native String getAuthString() throws RuntimeException;
    /**
     * idx selects which records to return, as a single String.
     */
    static native String getLastRecords(int idx) throws RuntimeException;
    static native void clearLogFile() throws RuntimeException;
    static native void uploaded(boolean result) throws RuntimeException;
    /**
     * Returns an array of hash strings produced by native code.
     */
    static native String[] getCertHashes() throws RuntimeException;
    static native int logRuntimeError(String message) throws RuntimeException;
    static native int logRuntimeWarning(String message) throws RuntimeException;
    static native int logRuntimeWebRequest(String url, String method, String content, String headers) throws RuntimeException;
    static native int logRuntimeWebResponse(String url, String headers, String message) throws RuntimeException;
    static native int logRuntimeLoginStart() throws RuntimeException;
    static native int logRuntimeLoginResult(String result) throws RuntimeException;
    static native int logRuntimeBatteryLevel(double level, boolean charging, String state) throws RuntimeException;
    static native int logRuntimeFiveLoginAttempts() throws RuntimeException;
    /**
     * UI views and events are sent as int codes, unlike the string arguments of
     * IGoogleAnalyticsListener.onEventGA. The WithValue variant adds a long, matching that
     * interface's Long overload.
     */
    static native int logUIView(int viewType) throws RuntimeException;
    static native int logUIEvent(int category, int action, int label) throws RuntimeException;
    static native int logUIEventWithValue(int category, int action, int label, long value) throws RuntimeException;
    static native int logUIAlert(String title, String message) throws RuntimeException;
    static native int logHMPairingModeRequested() throws RuntimeException;
    static native int logHMPairingModeCancelled() throws RuntimeException;
    static native int logHMPairingModeRequestFailed(String message) throws RuntimeException;
    static native int logHMDeviceRegistered(int deviceType, String name) throws RuntimeException;
    static native int logHMDeviceRegistrationFailed(int deviceType, String message) throws RuntimeException;
    static native int logHMEmergencyAddressChanged(String address) throws RuntimeException;
    static native int logHMPushTokenRegistrationRequested(String token) throws RuntimeException;
    static native int logHMPushTokenRegistrationSuccess(String token) throws RuntimeException;
    static native int logHMPushTokenRegistrationFailed(String token, String message) throws RuntimeException;
    static native int logHMPushTokenUnregistered(String token) throws RuntimeException;
    static native int logHMActiveModeChanged(int mode, String name) throws RuntimeException;
    static native int logHMDDeviceUnpaired(int deviceType) throws RuntimeException;
    static native int logHMDDeviceRenamed(int deviceType, String name) throws RuntimeException;
    static native int logHMAccountInfoChanged(String info) throws RuntimeException;
    static native int logHMStartTimeAdded(int mode, int day, String startTime) throws RuntimeException;
    static native int logHMStartTimeDeleted(int mode, int day, String startTime) throws RuntimeException;
    static native int logHMNotificationSettingsChanged(int action, int mode, String settings) throws RuntimeException;
    static native int logHMModeCreated(String name) throws RuntimeException;
    static native int logHMModeRenamed(int mode, String name) throws RuntimeException;
    static native int logHMModeDeleted(int mode, String name) throws RuntimeException;
    static native int logHMHMSEvent(String event) throws RuntimeException;
    static native int logHMNotificationContactAdded(int method, String recipient) throws RuntimeException;
    static native int logHMNotificationContactDeleted(int method, String recipient) throws RuntimeException;
    static native int logHM911CallPlaced(String message) throws RuntimeException;
    static native int logHMRequestFailed(String request, String message) throws RuntimeException;
    static native int logReportedIssue(int infoType, String result) throws RuntimeException;

    /**
     * Takes the level as an int, the same type as CLConfig.setLogLevel.
     */
    static native void setLogLevel(int level);

    /**
     * The only method with a Java body: it supplies an empty tag and delegates to the
     * three-argument native overload.
     */
    static void logDebugMsg(int level, String message) {
        logDebugMsg(level, "", message);
    }

    static native void logDebugMsg(int level, String tag, String message);
    /**
     * These three return nothing, so Java gets no result back from a flush, cleanup or upload.
     */
    static native void flush() throws RuntimeException;
    static native void checkDbSizeAndCleanUpIfNeeded() throws RuntimeException;
    static native void uploadAllRecords() throws RuntimeException;
}
