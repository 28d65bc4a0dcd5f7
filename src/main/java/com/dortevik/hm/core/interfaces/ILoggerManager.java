/*
 * Contract for the client log: a wide set of log calls keyed by tag, numeric id, severity or
 * CLTypes.LogLevel, plus the lifecycle of the log itself (init, open, close, flush, trim, rotate,
 * clear, release) and getting logs out through send, upload or a dialog shown on a
 * FragmentActivity.
 */
package com.dortevik.hm.core.interfaces;

import androidx.fragment.app.FragmentActivity;

import com.dortevik.jcc.types.CLDeviceSettings;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.hm.core.utils.appcenter.CrashData;

public interface ILoggerManager {
    void logFailure(String tag);

    void logMessage(String tag, String message, String objectName);

    void logTrace(String tag, String message, String objectName);

    void logDeviceEvent(String tag, String id, String message, String objectName);

    void logTag(String tag, String objectName);

    void logPush(int id, String message);

    void logWarn(int id, String message);

    void logConfig(String message);

    void logAlert(String message);

    void logScreenView(String className, String screenName);

    void logUserAction(String message);

    void logDebug(String message);

    void logWarning(int id, int severity, String message);

    void logInfo(String message);

    void logCode(int id);

    void logEvent(int id, String message);

    /**
     * Records a crash in the client log; fatal tells whether the app went down with it.
     */
    void logEvent(CrashData crashData, boolean fatal);

    void logSync(String message);

    void logNotice(String message);

    void logDevice(int id, String message);

    void logNetwork(String message);

    /**
     * Takes an explicit level, where the other single-message methods each carry their own
     * category in the method name.
     */
    void logAtLevel(CLTypes.LogLevel level, String message);

    void logAccount(String message);

    void logGeofence(String message);

    void logModeChange(int id, String message);

    /**
     * Logs a CLDeviceSettings object directly instead of a message string.
     */
    void logDeviceSettings(CLDeviceSettings settings);

    void logCrash(int id, String message);

    void logOther(String message);

    void logError(int id, int severity, String message);

    void logSystem(int id, String message);

    void logUpdate(int id, String message);

    void logWithCode(int id, int severity, String message);

    /**
     * Takes the same tag and object-name pair as logTag.
     */
    void logPair(String tag, String objectName);


    void sendLogs();

    void initLogger();

    void setLogLimit(int limit);

    void trimLogs();

    void clearLogQueue();

    void clearLogs();

    void releaseLogger();

    void disableLogging();

    void enableLogging();

    void openLog();

    void closeLog();

    void flushLogs();

    /**
     * Needs both a relative path and an SD card path, along with the activity that hosts the
     * dialog.
     */
    void showLogDialog(FragmentActivity activity, String relativePath, String sdcardPath);

    void uploadLogs();

    String getLogPath();

    void resetLogs();

    void rotateLogs();
}
