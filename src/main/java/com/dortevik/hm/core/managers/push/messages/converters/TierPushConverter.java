/*
 * Decodes a NewTier from the push payload and copies its tier name onto a TierChangedPushMessage.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.google.gson.GsonBuilder;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.managers.push.messages.TierChangedPushMessage;
import com.dortevik.hm.core.models.internal.NewTier;
import com.dortevik.hm.core.utils.PushUtils;

import java.util.Map;

/**
 * Tier push converter
 *
 */
public class TierPushConverter implements PushConverter<Map<String, String>> {
    @Override
    public PushMessage convert(Map<String, String> message) {
        // The message is created first, so one is returned even when there is nothing to copy.
        TierChangedPushMessage pushMessage = new TierChangedPushMessage();
        String payload = PushUtils.getPayload(message);
        NewTier newTier = new GsonBuilder().create().fromJson(payload, NewTier.class);
        // A null or empty payload leaves the tier name unset on the message, while malformed JSON
        // throws JsonSyntaxException before this point.
        if (newTier != null) {
            pushMessage.setTierName(newTier.getNewTierName());
        }
        return pushMessage;
    }
}
