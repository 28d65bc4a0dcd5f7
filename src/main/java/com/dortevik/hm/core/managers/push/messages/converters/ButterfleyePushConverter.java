/*
 * Turns a push message map into a typed PushMessage. PushUtils pulls the JSON body and the event
 * type out of the map, and the type decides which model Gson parses the body into. A StreamReady
 * event yields a ButterfleyeStreamMessage that wraps a StreamUrlUpdate. An AccountNotExists event
 * yields a ButterfleyeAccountStatusMessage that wraps a ButterfleyeAccountStatus.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.dortevik.hm.core.managers.push.messages.ButterfleyeAccountStatusMessage;
import com.dortevik.hm.core.managers.push.messages.ButterfleyeStreamMessage;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.models.ButterfleyeAccountStatus;
import com.dortevik.hm.core.models.StreamUrlUpdate;
import com.dortevik.hm.core.utils.PushUtils;

import java.util.Map;

public class ButterfleyePushConverter implements PushConverter<Map<String, String>> {

    @Override
    public PushMessage convert(final Map<String, String> message) {
        String jsonBody = PushUtils.getPayload(message);
        String jsonEvent = PushUtils.getType(message);
        Gson gson = new GsonBuilder().create();
        PushMessage payload = null;
        // Any other event type matches no case, so the method returns null and callers must handle
        // a null message.
        switch (jsonEvent) {
            case "StreamReady":
                StreamUrlUpdate streamReadyPayload =  gson.fromJson(jsonBody, StreamUrlUpdate.class);
                payload = new ButterfleyeStreamMessage(jsonEvent, streamReadyPayload);
                break;
            case "AccountNotExists":
                ButterfleyeAccountStatus accountStatus = gson.fromJson(jsonBody, ButterfleyeAccountStatus.class);
                payload = new ButterfleyeAccountStatusMessage(jsonEvent, accountStatus);
                break;
        }
        return payload;
    }
}
