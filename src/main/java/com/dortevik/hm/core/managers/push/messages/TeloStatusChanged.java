/*
 * Push message with the fixed category "TeloStatusChanged" that keeps a TeloStatus and the
 * original event subtype, from which isConnected is derived.
 */
package com.dortevik.hm.core.managers.push.messages;

import com.dortevik.hm.core.models.TeloStatus;

public class TeloStatusChanged extends PushMessage {

    private TeloStatus teloStatus;
    private String subtype;

    public TeloStatusChanged(TeloStatus teloStatus, String subtype) {
        super("TeloStatusChanged");

        this.teloStatus = teloStatus;
        this.subtype = subtype;
    }

    public TeloStatus getTeloStatus() {
        return teloStatus;
    }

    public boolean isConnected() {
        // Only the exact subtype "Disconnected" counts as not connected; null or any other value,
        // e.g. "Reconnected", gives true.
        return !"Disconnected".equals(subtype);
    }

    @Override
    public String toString() {

        String parentString = super.toString();

        return parentString + "\n" + "Subtype: " + subtype;
    }
}
