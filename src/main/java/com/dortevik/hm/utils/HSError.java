/*
 * Immutable error value holding a numeric code and a message, compared and hashed by both fields.
 * The no-argument constructor gets the default code and message through the mask constructor.
 */
package com.dortevik.hm.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HSError {
    private final int code;
    private final String msg;

    public HSError(int code, String msg) {
        // Rejects a null message by throwing, so msg is never null after construction.
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        this.code = code;
        this.msg = msg;
    }

    // Bits set in mask select the defaults: code -1, msg "".
    public HSError(int code, String msg, int mask, DefaultConstructorMarker marker) {
        this(((mask & 1) != 0 ? -1 : code), ((mask & 2) != 0 ? "" : msg));
    }

    public HSError() {
        this(0, (String)null, 3, (DefaultConstructorMarker)null);
    }

    public String getMsg() {
        return this.msg;
    }

    public boolean equals(Object obj) {
        return this == obj || obj instanceof HSError && this.code == ((HSError)obj).code && Intrinsics.areEqual(this.msg, ((HSError)obj).msg);
    }

    public int hashCode() {
        // For example, code 2 with message m hashes to 2 * 31 + m.hashCode().
        int result = Integer.hashCode(this.code);
        String msg = this.msg;
        return result * 31 + (msg != null ? msg.hashCode() : 0);
    }

    public String toString() {
        return "HSError(code=" + this.code + ", msg=" + this.msg + ")";
    }
}
