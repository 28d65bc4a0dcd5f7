/*
 * Holds two values Gson reads from the keys active and expiresOn. Without setters, the
 * initializers leave false and 0 when a key is absent. equals, hashCode and toString each use both
 * fields.
 */
package com.dortevik.hm.core.promonitoring.models;

import com.google.gson.annotations.SerializedName;

public final class PracticeModeOut {
    @SerializedName(value = "active")
    private boolean active = false;
    @SerializedName(value = "expiresOn")
    private long expiresOn = 0;

    public final boolean getActive() {
        return this.active;
    }

    public final long getExpiresOn() {
        return this.expiresOn;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PracticeModeOut)) {
            return false;
        }
        PracticeModeOut that = (PracticeModeOut) other;
        if (this.active != that.active) {
            return false;
        }
        if (this.expiresOn != that.expiresOn) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Long.hashCode XORs the high and low 32 bits. Example: active true and expiresOn 0 give
        // 1231 * 31 + 0 = 38161.
        return (Boolean.hashCode(this.active) * 31) + Long.hashCode(this.expiresOn);
    }

    @Override
    public String toString() {
        boolean active = this.active;
        long expiresOn = this.expiresOn;
        return "PracticeModeOut(active=" + active + ", expiresOn=" + expiresOn + ")";
    }
}
