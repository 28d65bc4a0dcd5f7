package com.dortevik.hm.core.models;

import h7.c_2;

import v9.l_2;

/**
 * Immutable name and pin pair. Equality and hash use both fields.
 */
public final class PinNew {
    @c_2("name")
    private final String name;

    @c_2("pin")
    private final String pin;

    public PinNew(
            String name,
            String pin) {
        l_2.e(name, "name");
        l_2.e(pin, "pin");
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
        if (!l_2.a(name, otherPin.name)) {
            return false;
        }
        if (!l_2.a(pin, otherPin.pin)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // hashCode is called on both fields directly, so name and pin must be non-null.
        int result = name.hashCode();
        result = 31 * result + pin.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PinNew(name=" + this.name + ", pin=" + this.pin + ")";
    }
}
