/*
 * Fallback converter that keeps the whole raw push map inside an UnknownMessage.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.managers.push.messages.UnknownMessage;

import java.util.Map;

/**
 * Converter for unknown push message.
 *
 */
public class UnknownPushConverter implements PushConverter<Map<String, String>> {
    @Override
    public PushMessage convert(Map<String, String> message) {
        // No key is read or checked, so any map, including an empty one, converts.
        return new UnknownMessage(message);
    }
}
