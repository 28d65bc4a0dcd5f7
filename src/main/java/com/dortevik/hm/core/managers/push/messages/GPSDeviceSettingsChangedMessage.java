package com.dortevik.hm.core.managers.push.messages;

/**
 * Signal-only message with no payload.
 */
public class GPSDeviceSettingsChangedMessage extends PushMessage {

    public GPSDeviceSettingsChangedMessage() {

        super("GPSDeviceSettingsChanged");

    }
}
