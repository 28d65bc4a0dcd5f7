/*
 * Immutable model of an account status payload: an error message and a numeric error code that
 * Gson fills from the JSON keys errorMessage and errorCode. The four-argument constructor uses a
 * bit mask to supply defaults, and equality and hashing compare both fields by value.
 */
package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ButterfleyeAccountStatus {
    @SerializedName("errorMessage")
    private final String errorMessage;
    @SerializedName("errorCode")
    private final int errorCode;

    public final int getErrorCode() {
        return this.errorCode;
    }

    public ButterfleyeAccountStatus(String errorMessage, int errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    // Uses the default value for every argument whose bit is set in the mask
    public ButterfleyeAccountStatus(String errorMessage, int errorCode, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : errorMessage, (mask & 2) != 0 ? 0 : errorCode);
    }

    /**
     * With mask 3 both bits are set, so this gives errorMessage "" and errorCode 0; Gson uses this
     * no-argument constructor, so keys missing from the JSON keep these defaults.
     */
    public ButterfleyeAccountStatus() {
        this((String)null, 0, 3, (DefaultConstructorMarker)null);
    }

    @Override
    public String toString() {
        return "ButterfleyeAccountStatus(errorMessage=" + this.errorMessage + ", errorCode=" + this.errorCode + ")";
    }

    @Override
    public int hashCode() {
        String message = this.errorMessage;
        int result = message != null ? message.hashCode() : 0;
        // Example: a null message and code 5 give 0 * 31 + 5 = 5.
        return result * 31 + this.errorCode;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ButterfleyeAccountStatus) {
                ButterfleyeAccountStatus status = (ButterfleyeAccountStatus)other;
                // areEqual counts two null messages as equal.
                if (Intrinsics.areEqual((Object)this.errorMessage, (Object)status.errorMessage) && this.errorCode == status.errorCode) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
