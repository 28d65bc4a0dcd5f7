package com.dortevik.hm.core.managers.push.messages;

/**
 * Signal-only message with no payload.
 */
public class GPSDeviceArrivedHomeMessage extends PushMessage {

    public GPSDeviceArrivedHomeMessage() {

        super("GPSDeviceArrivedHome");

    }
}
