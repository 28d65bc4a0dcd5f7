package com.dortevik.hm.core.utils;

import android.text.TextUtils;

import java.util.List;

/**
 * Text helpers for event log entries.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /**
     * The items joined by ", ", or "" when there are none.
     */
    public static String formatList(List<?> items) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        return TextUtils.join(", ", items);
    }
}
