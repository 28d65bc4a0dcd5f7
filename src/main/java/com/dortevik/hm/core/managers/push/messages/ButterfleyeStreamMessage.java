/*
 * Push message carrying a StreamUrlUpdate under the JSON key data next to a _type string, compared
 * and hashed by those two values only. The constructor passes type both to PushMessage and to its
 * own field, so both hold the same string. The static initializer builds one Companion instance
 * that is never stored.
 */
package com.dortevik.hm.core.managers.push.messages;

import com.google.gson.annotations.SerializedName;

import com.dortevik.hm.core.models.StreamUrlUpdate;

import kotlin.jvm.internal.Intrinsics;

public final class ButterfleyeStreamMessage extends PushMessage {

    @SerializedName("_type")
    private final String type;

    @SerializedName("data")
    private final StreamUrlUpdate data;

    public final StreamUrlUpdate getData() {
        return this.data;
    }

    static {
        new Companion();
    }

    public static final class Companion {
        private Companion() {
        }

    }

    @Override
    public String toString() {
        return "ButterfleyeStreamMessage(_type=" + this.type + ", data=" + this.data + ")";
    }

    @Override
    public int hashCode() {
        int i = 0;
        String type = this.type;
        // A null type or null data each contribute 0, so a message with both null hashes to 0.
        int hashCode = (type != null ? type.hashCode() : 0) * 31;
        StreamUrlUpdate streamUrlUpdate = this.data;
        if (streamUrlUpdate != null) {
            i = streamUrlUpdate.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ButterfleyeStreamMessage) {
                ButterfleyeStreamMessage butterfleyeStreamMessage = (ButterfleyeStreamMessage) obj;
                // Compares _type and data null-safely and ignores any fields that PushMessage
                // holds.
                if (Intrinsics.areEqual(this.type, butterfleyeStreamMessage.type) && Intrinsics.areEqual(this.data, butterfleyeStreamMessage.data)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public ButterfleyeStreamMessage(String type, StreamUrlUpdate data) {
        super(type);
        this.type = type;
        this.data = data;
    }
}
