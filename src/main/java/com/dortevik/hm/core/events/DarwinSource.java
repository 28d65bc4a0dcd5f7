/*
 * Enum of two sources, AppBroughtToForeground and AddSensor, exposing a cached EnumEntries list
 * built once from values().
 */
package com.dortevik.hm.core.events;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DarwinSource {
    AppBroughtToForeground,
    AddSensor;

    private static final EnumEntries<DarwinSource> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<DarwinSource> getEntries() {
        return $ENTRIES;
    }
}
