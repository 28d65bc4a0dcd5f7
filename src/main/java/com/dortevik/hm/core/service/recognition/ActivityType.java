package com.dortevik.hm.core.service.recognition;

import o9.a_2;
import o9.b_2;

/**
 * The codes are explicit and differ from the ordinals: STILL is declared sixth with code 3, and no
 * constant uses 6. Use getValue(), not ordinal().
 */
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

    private static final a_2<ActivityType> entries = b_2.a(values());

    public static a_2<ActivityType> getEntries() {
        return entries;
    }
}
