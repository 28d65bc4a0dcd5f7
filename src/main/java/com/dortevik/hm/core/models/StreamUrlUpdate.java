/*
 * Immutable model pairing a device proxy id with a StreamPayload, parsed by Gson from the keys
 * deviceProxyId and streamPayload; the push converter builds it for a StreamReady event. Defaults
 * come from the mask constructor. Equality and hashing cover both fields and hand the nested value
 * to StreamPayload.
 */
package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StreamUrlUpdate {
    @SerializedName("deviceProxyId")
    private final int deviceProxyId;
    @SerializedName("streamPayload")
    private final StreamPayload streamPayload;

    public final int getDeviceProxyId() {
        return this.deviceProxyId;
    }

    public final StreamPayload getStreamPayload() {
        return this.streamPayload;
    }

    public StreamUrlUpdate(int deviceProxyId, StreamPayload streamPayload) {
        this.deviceProxyId = deviceProxyId;
        this.streamPayload = streamPayload;
    }

    // Uses the default value for every argument whose bit is set in the mask
    public StreamUrlUpdate(int deviceProxyId, StreamPayload streamPayload, int mask, DefaultConstructorMarker marker) {
        // Bit 1 zeroes the id. Bit 2 replaces the payload with a fresh StreamPayload whose fields
        // are both empty strings, so the default payload is non-null.
        this((mask & 1) != 0 ? 0 : deviceProxyId,
                (mask & 2) != 0 ? new StreamPayload((String)null, (String)null, 3, (DefaultConstructorMarker)null) : streamPayload);
    }

    public StreamUrlUpdate() {
        this(0, (StreamPayload)null, 3, (DefaultConstructorMarker)null);
    }

    @Override
    public String toString() {
        return "StreamUrlUpdate(deviceProxyId=" + this.deviceProxyId + ", streamPayload=" + this.streamPayload + ")";
    }

    @Override
    public int hashCode() {
        // Example: id 2 with a null payload gives 2 * 31 + 0 = 62.
        int result = this.deviceProxyId;
        result *= 31;
        StreamPayload payload = this.streamPayload;
        return result + (payload != null ? payload.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof StreamUrlUpdate) {
                StreamUrlUpdate update = (StreamUrlUpdate)other;
                // The nested payloads are compared by value through StreamPayload.equals, and two
                // null payloads count as equal.
                if (this.deviceProxyId == update.deviceProxyId && Intrinsics.areEqual(this.streamPayload, update.streamPayload)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

}
