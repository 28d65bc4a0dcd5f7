/*
 * Maps each activity kind to a fixed integer code. Declaration order differs from the codes, so
 * ordinal() is not getValue(): STILL has ordinal 5 but value 3, and no constant has value 6.
 */
package com.dortevik.hm.core.service.recognition;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ActivityType {
    IN_VEHICLE(0),
    ON_BICYCLE(1),
    ON_FOOT(2),
    UNKNOWN(4),
    TILTING(5),
    STILL(3),
    WALKING(7),
    RUNNING(8);

    private final int value;

    ActivityType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    private static final EnumEntries<ActivityType> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ActivityType> getEntries() {
        return entries;
    }
}
