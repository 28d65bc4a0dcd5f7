package com.dortevik.hm.core.managers.push.messages;

/**
 * Signal-only message with no payload.
 */
public class GPSDeviceLeftHomeMessage extends PushMessage {

    public GPSDeviceLeftHomeMessage() {

        super("GPSDeviceLeftHome");

    }
}
