/*
 * Wraps a decoded TeloStatus and the push type in a TeloStatusChanged message.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.managers.push.messages.TeloStatusChanged;
import com.dortevik.hm.core.models.TeloStatus;

/**
 * Telo Status Changed converter
 *
 */
public class TeloStatusChangedConverter extends TeloStatusPushConverter {

    /**
     * The arguments go in as status and then type, the reverse of this method's own parameter
     * order.
     */
    @Override
    PushMessage createMessage(String type, TeloStatus status) {
        return new TeloStatusChanged(status, type);
    }

}
