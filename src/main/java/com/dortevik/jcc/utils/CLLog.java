package com.dortevik.jcc.utils;

import android.util.Log;

/**
 * Logcat output of the client-logging wrapper.
 */
public class CLLog {
    private static final String TAG = "CLLog";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
