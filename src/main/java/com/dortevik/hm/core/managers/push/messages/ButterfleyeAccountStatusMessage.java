/*
 * Push message whose Gson fields _type and data carry a ButterfleyeAccountStatus payload, with
 * equality defined over both fields. The type string goes to PushMessage's constructor and is also
 * kept in this class's own type field, which toString, equals and hashCode read. The static
 * initializer creates one Companion, and nothing here keeps a reference to it.
 */
package com.dortevik.hm.core.managers.push.messages;

import com.google.gson.annotations.SerializedName;

import com.dortevik.hm.core.models.ButterfleyeAccountStatus;

import kotlin.jvm.internal.Intrinsics;

public final class ButterfleyeAccountStatusMessage extends PushMessage {

    @SerializedName("_type")
    private final String type;

    @SerializedName("data")
    private final ButterfleyeAccountStatus data;

    public final ButterfleyeAccountStatus getData() {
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
        return "ButterfleyeAccountStatusMessage(_type=" + this.type + ", data=" + this.data + ")";
    }

    @Override
    public int hashCode() {
        int i = 0;
        String type = this.type;
        // Computes 31*h(type) + h(data), with each null counting as 0. For example, a null type
        // leaves just the hash of data.
        int hashCode = (type != null ? type.hashCode() : 0) * 31;
        ButterfleyeAccountStatus butterfleyeAccountStatus = this.data;
        if (butterfleyeAccountStatus != null) {
            i = butterfleyeAccountStatus.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ButterfleyeAccountStatusMessage) {
                ButterfleyeAccountStatusMessage butterfleyeAccountStatusMessage = (ButterfleyeAccountStatusMessage) obj;
                // Only type and data are compared, so any state held by PushMessage plays no part
                // in equality.
                if (Intrinsics.areEqual(this.type, butterfleyeAccountStatusMessage.type) && Intrinsics.areEqual(this.data, butterfleyeAccountStatusMessage.data)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public ButterfleyeAccountStatusMessage(String type, ButterfleyeAccountStatus data) {
        super(type);
        this.type = type;
        this.data = data;
    }
}
