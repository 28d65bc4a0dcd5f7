/*
 * Shared decoding for device pushes: convert pulls the type and payload through PushUtils, decodes
 * the payload into a Device with Gson, and hands both to the subclass's createMessage.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.google.gson.GsonBuilder;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.utils.PushUtils;

import java.util.Map;

/**
 * Base converter for push messages whose payload is a {@link Device}.
 *
 */
abstract class DevicePushConverter implements PushConverter<Map<String, String>> {


    @Override
    public PushMessage convert(Map<String, String> message) {
        PushMessage pushMessage = null;
        String payload = PushUtils.getPayload(message);
        String type = PushUtils.getType(message);

        Device device = new GsonBuilder().create().fromJson(payload, Device.class);

        // A null or empty payload decodes to null, so convert returns null and createMessage never
        // sees a null device.
        if (device != null) {
            pushMessage = createMessage(type, device);
        }
        return pushMessage;

    }

    /**
     * Package-private, so subclasses must live in this package.
     */
    abstract PushMessage createMessage(String type, Device device);
}
