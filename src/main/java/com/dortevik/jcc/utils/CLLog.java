package com.dortevik.jcc.utils;

import android.util.Log;

/**
 * The client-logging library's own diagnostics, written to the Android log.
 */
public final class CLLog {
    private static final String TAG = "CL";

    private CLLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
