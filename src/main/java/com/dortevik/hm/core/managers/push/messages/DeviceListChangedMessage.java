/*
 * Push message with no payload whose category is always "DeviceListUpdated".
 */
package com.dortevik.hm.core.managers.push.messages;

public class DeviceListChangedMessage extends PushMessage {

    public DeviceListChangedMessage() {

        super("DeviceListUpdated");

    }
}
