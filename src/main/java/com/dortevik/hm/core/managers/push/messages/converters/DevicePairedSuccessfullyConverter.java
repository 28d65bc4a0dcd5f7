/*
 * Plugs into TeloStatusPushConverter so that a decoded TeloStatus becomes a paired-device message.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.dortevik.hm.core.managers.push.messages.DeviceSuccessfullyPairedMessage;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.models.TeloStatus;

/**
 * Device Paired Successfully Converter
 *
 */
public class DevicePairedSuccessfullyConverter extends TeloStatusPushConverter {

    /**
     * Called only with a non-null status; the type string is ignored here.
     */
    @Override
   PushMessage createMessage(String type, TeloStatus teloStatus) {
        return new DeviceSuccessfullyPairedMessage(teloStatus);
    }

}
