/*
 * Carries one immutable testMode flag, set once in the constructor and written by Gson under the
 * key testMode. equals, hashCode and toString all depend on that flag alone.
 */
package com.dortevik.hm.core.promonitoring.models;

import com.google.gson.annotations.SerializedName;

public final class PracticeModeIn {
    @SerializedName(value = "testMode")
    private final boolean testMode;

    public PracticeModeIn(boolean testMode) {
        this.testMode = testMode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PracticeModeIn)) {
            return false;
        }
        PracticeModeIn that = (PracticeModeIn) other;
        if (this.testMode != that.testMode) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so the only two distinct
        // instances hash differently.
        return Boolean.hashCode(this.testMode);
    }

    @Override
    public String toString() {
        return "PracticeModeIn(testMode=" + this.testMode + ")";
    }
}
