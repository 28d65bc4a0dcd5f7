/*
 * Enumerates feature flags, each with a description label and a mutable enabled flag that starts
 * false. The flag lives on the enum constant, so a change made through setEnabled is seen
 * process-wide but is not persisted by this code.
 */
package com.dortevik.hm2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Feature {
    FEATURE_ANDROID_Q_PERMISSIONS("Changes on handling location and physical activity permissions", false),
    FEATURE_TWO_STUB("Description of the feature two", false),
    FEATURE_THREE_STUB("Description of the feature three", false);

    /**
     * Created once from values(), in declaration order.
     */
    private static final EnumEntries<Feature> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private boolean isEnabled;

    Feature(String label, boolean isEnabled) {
        this.label = label;
        this.isEnabled = isEnabled;
    }

    public static EnumEntries<Feature> getEntries() {
        return $ENTRIES;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isEnabled() {
        return this.isEnabled;
    }

    /**
     * Mutates the shared constant, so every holder of this feature sees the new value.
     */
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
