/*
 * Maps transition kinds to integer codes; getEntries lists constants in declaration order, so
 * UNKNOWN has ordinal 2 while its value is -1.
 */
package com.dortevik.hm.core.service.recognition;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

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

    private static final EnumEntries<TransitionType> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TransitionType> getEntries() {
        return entries;
    }
}
