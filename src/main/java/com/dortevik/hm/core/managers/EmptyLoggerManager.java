/*
 * Implements the logger interface as a do-nothing manager. Every method body is empty except
 * getLogPath, which returns null. Messages, crash data, device settings and dialogs are therefore
 * discarded without side effects. Callers can keep calling through ILoggerManager unchanged, but
 * must cope with a null log path.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.jcc.types.CLDeviceSettings;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.hm.core.utils.appcenter.CrashData;

/**
 * Package-private, so only code in this package can create it, typically where a logger manager
 * instance is chosen.
 */
class EmptyLoggerManager extends AbsManager implements ILoggerManager {

    EmptyLoggerManager(Context context) {
        // The context goes to AbsManager only; this class keeps no state of its own.
        super(context);
    }

    @Override
    public void logDebug(String message) {
    }

    @Override
    public void rotateLogs() {
    }

    @Override
    public void logCode(int code) {
    }

    @Override
    public void logSystem(int eventId, String message) {
    }

    @Override
    public void closeLog() {
    }

    @Override
    public void logDevice(int eventId, String message) {
    }

    @Override
    public void clearLogQueue() {
    }

    @Override
    public void logAccount(String message) {
    }

    @Override
    public void logFailure(String message) {
    }

    @Override
    public void sendLogs() {
    }

    @Override
    public void logMessage(String eventCategory, String eventAction, String eventLabel) {
    }

    @Override
    public void logTag(String tag, String message) {
    }

    @Override
    public void logScreenView(String name, String clazz) {
    }

    @Override
    public void logUserAction(String action) {
    }

    @Override
    public void openLog() {
    }

    @Override
    public void logOther(String message) {
    }

    @Override
    public void logAtLevel(CLTypes.LogLevel level, String message) {
    }

    @Override
    public void flushLogs() {
    }

    @Override
    public void logWithCode(int code, int subCode, String message) {
    }

    /**
     * Callers that build a file or upload path from this value must check for null first, since no
     * log file exists here.
     */
    @Override
    public String getLogPath() {
        return null;
    }

    @Override
    public void trimLogs() {
    }

    @Override
    public void logDeviceEvent(String source, String event, String detail, String extra) {
    }

    @Override
    public void logEvent(int eventId, String message) {
    }

    /**
     * Crash data is dropped even when fatal is true, so nothing is recorded for a crash through
     * this manager.
     */
    @Override
    public void logEvent(CrashData crashData, boolean fatal) {
    }

    /**
     * The limit is ignored without validation, so negative or zero values have no effect either.
     */
    @Override
    public void setLogLimit(int limit) {
    }

    @Override
    public void logNetwork(String message) {
    }

    @Override
    public void uploadLogs() {
    }

    @Override
    public void releaseLogger() {
    }

    @Override
    public void resetLogs() {
    }

    @Override
    public void logNotice(String message) {
    }

    @Override
    public void logDeviceSettings(CLDeviceSettings deviceSettings) {
    }

    /**
     * Disabling and enabling change nothing, because every log call is already discarded whatever
     * the state.
     */
    @Override
    public void disableLogging() {
    }

    @Override
    public void enableLogging() {
    }

    @Override
    public void initLogger() {
    }

    @Override
    public void logGeofence(String message) {
    }

    /**
     * The activity is not touched and no dialog appears, so callers waiting for user input from it
     * get none.
     */
    @Override
    public void showLogDialog(FragmentActivity activity, String title, String message) {
    }

    @Override
    public void logModeChange(int mode, String message) {
    }

    @Override
    public void logUpdate(int eventId, String message) {
    }

    @Override
    public void logWarn(int eventId, String message) {
    }

    @Override
    public void logPush(int eventId, String message) {
    }

    @Override
    public void logTrace(String tag, String method, String message) {
    }

    @Override
    public void logAlert(String message) {
    }

    @Override
    public void logWarning(int code, int subCode, String message) {
    }

    @Override
    public void logInfo(String message) {
    }

    @Override
    public void clearLogs() {
    }

    @Override
    public void logSync(String message) {
    }

    @Override
    public void logError(int code, int subCode, String message) {
    }

    @Override
    public void logCrash(int code, String message) {
    }

    @Override
    public void logConfig(String message) {
    }

    @Override
    public void logPair(String key, String value) {
    }
}
