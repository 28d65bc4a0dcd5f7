package com.dortevik.hm.core.events;

import o9.a_2;
import o9.b_2;

/**
 * The two sources a Darwin base station event can come from.
 */
public enum DarwinSource {
    AppBroughtToForeground,
    AddSensor;

    /**
     * Built once from values() and returned by getEntries.
     */
    private static final a_2 $ENTRIES = b_2.a(values());

    public static a_2<DarwinSource> getEntries() {
        return $ENTRIES;
    }
}
