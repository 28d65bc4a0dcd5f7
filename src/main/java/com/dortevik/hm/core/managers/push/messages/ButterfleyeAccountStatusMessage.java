package com.dortevik.hm.core.managers.push.messages;

import b.a.c.x.c_2;

import com.dortevik.hm.core.models.ButterfleyeAccountStatus;

import g.f0.d.i_2;

/**
 * Push payload for account status; the annotations fix the JSON keys, so the type is read from
 * "_type".
 */
public final class ButterfleyeAccountStatusMessage extends PushMessage {

    @c_2("_type")
    private final String type;

    @c_2("data")
    private final ButterfleyeAccountStatus data;

    public final ButterfleyeAccountStatus getData() {
        return this.data;
    }

    static {
        // Loading the class creates one Companion, whose private constructor allows no other
        // instances.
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
        // A null type or data counts as 0 in the hash, matching equals, which also accepts nulls.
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
                if (i_2.a(this.type, butterfleyeAccountStatusMessage.type) && i_2.a(this.data, butterfleyeAccountStatusMessage.data)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The type goes both to the parent and to this class's own field; equals and hashCode use only
     * the local copy.
     */
    public ButterfleyeAccountStatusMessage(String type, ButterfleyeAccountStatus data) {
        super(type);
        this.type = type;
        this.data = data;
    }
}
