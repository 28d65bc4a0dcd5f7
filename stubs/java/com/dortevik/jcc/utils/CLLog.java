// Stand-in for the Java side of the client-logging library "jcc" (not to be had): its own diagnostics,
// written to the Android log.
package com.dortevik.jcc.utils;

import android.util.Log;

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
