package com.dortevik.hm.core.managers.push.messages;

/**
 * Signal-only message with no payload.
 */
public class GeofencingSettingsChangedMessage extends PushMessage {

    public GeofencingSettingsChangedMessage() {

        super("GeofencingSettingsChanged");

    }
}
