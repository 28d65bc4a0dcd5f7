/*
 * Decodes a MobileUdid from the push payload and copies its value onto a UdidChangedPushMessage.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.google.gson.GsonBuilder;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.managers.push.messages.UdidChangedPushMessage;
import com.dortevik.hm.core.models.internal.MobileUdid;
import com.dortevik.hm.core.utils.PushUtils;

import java.util.Map;

/**
 * UDID push converter
 *
 */
public class UdidPushConverter implements PushConverter<Map<String, String>> {
    @Override
    public PushMessage convert(Map<String, String> message) {
        // The message is returned even when decoding yields null, and the UDID is then left unset.
        UdidChangedPushMessage pushMessage = new UdidChangedPushMessage();
        String payload = PushUtils.getPayload(message);
        // Malformed JSON makes Gson throw JsonSyntaxException instead of returning null.
        MobileUdid mobileUdid = new GsonBuilder().create().fromJson(payload, MobileUdid.class);
        if (mobileUdid != null) {
            pushMessage.setUdid(mobileUdid.getUdid());
        }
        return pushMessage;
    }
}
