package com.dortevik.hm.core.managers.push.messages.converters;

import com.dortevik.hm.core.managers.push.messages.PushMessage;

/**
 * Interface for all push converters from remote push into a core push message.
 *
 */
public interface PushConverter<T> {

    /**
     * Converts remote push payload into a core push message.
     * @param remoteMessage - remote push payload
     * @return corresponding core push message
     */
    PushMessage convert(T remoteMessage);
}
