/*
 * Forwards tagged messages to Android's Log only when SystemUtils reports a debug build, and
 * filters each priority against one static level shared by the whole process.
 */
package com.dortevik.hm.utils;

import android.text.TextUtils;
import android.util.Log;

public class HMLog {

    /**
     * Higher values let more through: the default ERROR (6) passes every priority, while DEBUG (3)
     * passes only WARN and ERROR.
     */
    private static int logLevel = Log.ERROR;

    public static void debug(String tag, String message) {
        writeLog(Log.DEBUG, tag, message, null);
    }

    public static void error(String tag, String message) {
        writeLog(Log.ERROR, tag, message, null);
    }

    public static void errorWithCause(String tag, String message, Throwable throwable) {
        writeLog(Log.ERROR, tag, message, throwable);
    }

    public static void info(String tag, String message) {
        writeLog(Log.INFO, tag, message, null);
    }

    private static void writeLog(int priority, String tag, String message, Throwable throwable) {
        if (SystemUtils.isDebugBuild()) {
            // A null throwable yields an empty trace, so nothing is appended; otherwise the full
            // stack trace follows the message.
            String report = Log.getStackTraceString(throwable);
            if (!TextUtils.isEmpty(report)) {
                message += "; Cause: " + report;
            }

            // Priorities outside VERBOSE to ERROR, such as ASSERT, match no case and are dropped.
            switch (priority) {
                case Log.VERBOSE:
                    if (logLevel > Log.WARN) {
                        Log.println(Log.VERBOSE, tag, message);
                    }
                    break;
                case Log.DEBUG:
                    if (logLevel > Log.INFO) {
                        Log.println(Log.DEBUG, tag, message);
                    }
                    break;
                case Log.INFO:
                    if (logLevel > Log.DEBUG) {
                        Log.println(Log.INFO, tag, message);
                    }
                    break;
                case Log.WARN:
                    if (logLevel > Log.VERBOSE) {
                        Log.println(Log.WARN, tag, message);
                    }
                    break;
                case Log.ERROR:
                    // Any positive level keeps errors; zero or below silences every priority.
                    if (logLevel > 0) {
                        Log.println(Log.ERROR, tag, message);
                    }
                    break;
            }
        }
    }

    public static void setLogLevel(int logLevel) {
        HMLog.logLevel = logLevel;
    }

    public static void warn(String tag, String message) {
        writeLog(Log.WARN, tag, message, null);
    }
}
