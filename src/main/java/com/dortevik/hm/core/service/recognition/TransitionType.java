package com.dortevik.hm.core.service.recognition;

import o9.a_2;
import o9.b_2;

/**
 * UNKNOWN carries -1, not its ordinal 2. Use getValue() for the code.
 */
public enum TransitionType {
    ENTER(0),
    EXIT(1),
    UNKNOWN(-1);

    private final int value;

    TransitionType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    private static final a_2<TransitionType> entries = b_2.a(values());

    public static a_2<TransitionType> getEntries() {
        return entries;
    }
}
