/*
 * Immutable name-and-PIN pair for Gson serialization, with value equality on both strings.
 */
package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class PinNew {
    @SerializedName("name")
    private final String name;

    @SerializedName("pin")
    private final String pin;

    public PinNew(
            String name,
            String pin) {
        // Both arguments are checked before assignment, and a null name or pin throws. This lets
        // hashCode call hashCode on both without null checks.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(pin, "pin");
        this.name = name;
        this.pin = pin;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PinNew)) {
            return false;
        }
        PinNew otherPin = (PinNew) other;
        // Strings are compared by value, and both name and pin must match.
        if (!Intrinsics.areEqual(name, otherPin.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(pin, otherPin.pin)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Combines the two string hashes with multiplier 31, consistent with equals.
        result = 31 * result + pin.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PinNew(name=" + this.name + ", pin=" + this.pin + ")";
    }
}
