/*
 * Push message with the category "TierChanged"; its tier name is set after construction, stays
 * null until setTierName is called, and is appended by toString.
 */
package com.dortevik.hm.core.managers.push.messages;

public class TierChangedPushMessage extends PushMessage {

    private String tierName;

    public TierChangedPushMessage() {

        super("TierChanged");
    }

    public String getTierName() {
        return tierName;
    }

    public void setTierName(String tierName) {
        this.tierName = tierName;
    }

    @Override
    public String toString() {

        return super.toString() + "\n"
                + "New tier name: " + tierName;
    }
}
