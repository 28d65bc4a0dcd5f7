/*
 * Turns an action-center push, given as a string map, into an ActionCenterStateMessage chosen by
 * its type string. PushUtils supplies both the type and the raw payload text. Only the arming and
 * grace events read that payload, decoding it with Gson into an ActionCenterStatus that the
 * message carries. The other known types carry the type alone. Any type not listed ends in an
 * IllegalArgumentException, so a type must get a case here before this converter is used for it.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.google.gson.GsonBuilder;
import com.dortevik.hm.core.managers.push.messages.ActionCenterStateMessage;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.models.ActionCenterStatus;
import com.dortevik.hm.core.utils.PushUtils;

import java.util.Map;

public class ActionCenterStateConverter implements PushConverter<Map<String, String>> {
    @Override
    public PushMessage convert(Map<String, String> message) {
        String payload = PushUtils.getPayload(message);
        // The payload is fetched for every type but used by only two cases; a null type would make
        // the string switch throw NullPointerException.
        String type = PushUtils.getType(message);

        PushMessage pushMessage;

        switch (type) {
            case "ActionCenterArmRequest":
                pushMessage = new ActionCenterStateMessage(type);
                break;
            case "ActionCenterAlertRequest":
                pushMessage = new ActionCenterStateMessage(type);
                break;
            case "ActionCenterDisarmRequest":
                pushMessage = new ActionCenterStateMessage(type);
                break;
            case "ActionCenterCeaseAlertRequest":
                pushMessage = new ActionCenterStateMessage(type);
                break;
            case "ActionCenterAlertEvent":
                pushMessage = new ActionCenterStateMessage(type);
                break;
            case "ActionCenterDisarmingEvent":
                pushMessage = new ActionCenterStateMessage(type);
                break;
            case "ActionCenterArmingEvent":
                // Gson returns null for a null or empty payload, so the message may carry a null
                // status; malformed JSON throws JsonSyntaxException instead.
                ActionCenterStatus armingResult = new GsonBuilder().create().fromJson(payload, ActionCenterStatus.class);
                pushMessage = new ActionCenterStateMessage(type, armingResult);
                break;
            case "ActionCenterGraceEvent":
                ActionCenterStatus graceResult = new GsonBuilder().create().fromJson(payload, ActionCenterStatus.class);
                pushMessage = new ActionCenterStateMessage(type, graceResult);
                break;
            case "ActionCenterStandbyEvent":
                pushMessage = new ActionCenterStateMessage(type);
                break;
            // Unlisted types fail fast here rather than yielding null, unlike the home-location
            // converter, which returns null for unknown types.
            default:
                throw new IllegalArgumentException("Before setting ActionCenterStateConverter as a converter for any push message, make " +
                        "sure that you defined an instantiation proccess in its convert method");
        }
        return pushMessage;
    }
}
