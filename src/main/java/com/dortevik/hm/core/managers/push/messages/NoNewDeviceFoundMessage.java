/*
 * Push message with no payload whose category is always "BaseStationNoNewDeviceFound".
 */
package com.dortevik.hm.core.managers.push.messages;

public class NoNewDeviceFoundMessage extends PushMessage {

    public NoNewDeviceFoundMessage() {

        super("BaseStationNoNewDeviceFound");

    }
}
