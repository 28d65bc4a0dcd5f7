/*
 * Base for pushes whose payload is a TeloStatus: convert decodes it with Gson from the PushUtils
 * payload and passes it, with the type, to the subclass's createMessage.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.google.gson.GsonBuilder;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.models.TeloStatus;
import com.dortevik.hm.core.utils.PushUtils;

import java.util.Map;

abstract class TeloStatusPushConverter implements PushConverter<Map<String, String>>{

        @Override
        public PushMessage convert(Map<String, String> message) {
            PushMessage pushMessage = null;
            String payload = PushUtils.getPayload(message);
            String type = PushUtils.getType(message);

            TeloStatus teloStatus = new GsonBuilder().create().fromJson(payload, TeloStatus.class);
            // A null status from a null or empty payload means null is returned and the subclass
            // hook is skipped.
            if (teloStatus != null) {
                pushMessage = createMessage(type, teloStatus);
            }
            return pushMessage;

    }

    /**
     * Package-private hook, so subclasses must sit in this package.
     */
    abstract PushMessage createMessage(String type, TeloStatus teloStatus);
}
