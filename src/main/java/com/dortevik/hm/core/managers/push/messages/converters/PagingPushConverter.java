/*
 * Turns a decoded Device into a paging message, building on DevicePushConverter.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.dortevik.hm.core.managers.push.messages.PagingMessage;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.models.Device;

/**
 * Paging push converter
 *
 */
public class PagingPushConverter extends DevicePushConverter {
    /**
     * Runs only for a non-null device; the push type is dropped.
     */
    @Override
    PushMessage createMessage(String type, Device device) {
        return new PagingMessage(device);
    }
}
