/*
 * Wraps a decoded Device, together with the push type, in a device-status-changed message.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.dortevik.hm.core.managers.push.messages.DeviceStatusChangedMessage;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.models.Device;

/**
 * Device state change
 *
 */
public class DeviceStatePushConverter extends DevicePushConverter {

    /**
     * Unlike PagingPushConverter, this passes the type through to the message.
     */
    @Override
    PushMessage createMessage(String type, Device device) {
        return new DeviceStatusChangedMessage(type, device);
    }

}
