/*
 * Immutable model of a stream's camera id and URI, filled by Gson from the keys cameraId and uri.
 * It has mask-based default construction and value equality over both fields.
 */
package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StreamPayload {
    @SerializedName("cameraId")
    private final String cameraId;
    @SerializedName("uri")
    private final String uri;

    public final String getUri() {
        return this.uri;
    }

    public StreamPayload(String cameraId, String uri) {
        this.cameraId = cameraId;
        this.uri = uri;
    }

    // Uses the default value for every argument whose bit is set in the mask
    public StreamPayload(String cameraId, String uri, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : cameraId, (mask & 2) != 0 ? "" : uri);
    }

    /**
     * Mask 3 sets both bits, so cameraId and uri both default to the empty string rather than
     * null.
     */
    public StreamPayload() {
        this((String)null, (String)null, 3, (DefaultConstructorMarker)null);
    }

    @Override
    public String toString() {
        return "StreamPayload(cameraId=" + this.cameraId + ", uri=" + this.uri + ")";
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as hash(cameraId) * 31 + hash(uri), counting null as 0; for
        // example, a null cameraId and a null uri give 0.
        String value = this.cameraId;
        int result = value != null ? value.hashCode() : 0;
        result *= 31;
        value = this.uri;
        return result + (value != null ? value.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof StreamPayload) {
                StreamPayload payload = (StreamPayload)other;
                // Both fields must match; areEqual counts two nulls as equal.
                if (Intrinsics.areEqual((Object)this.cameraId, (Object)payload.cameraId) && Intrinsics.areEqual((Object)this.uri, (Object)payload.uri)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
    
}
