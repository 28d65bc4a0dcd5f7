/*
 * Adapts the generic push factory to FCM data maps: PushUtils.getType reads the message type from
 * the map, and UnknownPushConverter is the fallback converter.
 */
package com.dortevik.hm.core.managers.push.messages;

import com.dortevik.hm.core.managers.push.messages.converters.UnknownPushConverter;
import com.dortevik.hm.core.utils.PushUtils;

import java.util.Map;

/**
 * PushMessageFactory for push messages which received from FCM service
 */
public class MapPushMessageFactory extends PushMessageFactory<Map<String, String>> {

    public MapPushMessageFactory() {
        // The default converter is used when no converter is registered for a type or when the
        // chosen converter returns null.
        super(new UnknownPushConverter());
    }

    @Override
    protected String getMessageType(Map<String, String> data) {
        return PushUtils.getType(data);
    }
}
