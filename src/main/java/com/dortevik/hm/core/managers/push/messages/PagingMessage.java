/*
 * Push message with the fixed category "Paging" that carries one Device; FcmMessagingService posts
 * messages of this category sticky on the event bus.
 */
package com.dortevik.hm.core.managers.push.messages;

import com.dortevik.hm.core.models.Device;

public class PagingMessage extends PushMessage {

    private Device device;

    public PagingMessage(Device teloDevice) {
        super("Paging");
        this.device = teloDevice;
    }

    public Device getDevice() {
        return device;
    }
}
