/*
 * Push message with the category "UdidChanged"; its udid is set after construction, stays null
 * until setUdid is called, and is appended by toString.
 */
package com.dortevik.hm.core.managers.push.messages;

public class UdidChangedPushMessage extends PushMessage {

    private String udid;

    public UdidChangedPushMessage() {

        super("UdidChanged");
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    @Override
    public String toString() {

        return super.toString() + "\n"
                + "Udid: " + udid;
    }
}
