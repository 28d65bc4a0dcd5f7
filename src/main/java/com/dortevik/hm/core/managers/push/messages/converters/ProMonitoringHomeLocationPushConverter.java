/*
 * Turns address-related pro-monitoring pushes into one of three messages, each wrapping a Token
 * decoded from the payload. The push type picks the message class, and one Gson instance serves
 * whichever case runs.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortevik.hm.core.managers.push.messages.ProMonitoringAddressSaveEnteredMessage;
import com.dortevik.hm.core.managers.push.messages.ProMonitoringAddressSaveVerifiedMessage;
import com.dortevik.hm.core.managers.push.messages.ProMonitoringAddressValidationMessage;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.promonitoring.models.Token;
import com.dortevik.hm.core.utils.PushUtils;

import java.util.Map;

/**
 * PRO MONITORING Home Location push converter
 *
 */
public class ProMonitoringHomeLocationPushConverter implements PushConverter<Map<String, String>> {

    @Override
    public PushMessage convert(Map<String, String> message) {
        PushMessage pushMessage;
        String payload = PushUtils.getPayload(message);
        String type = PushUtils.getType(message);

        Gson gson = new GsonBuilder().create();
        // Each known case decodes the same Token shape and only the wrapping message differs, e.g.
        // "AddressManualSaveCompleteEvent" yields ProMonitoringAddressSaveEnteredMessage.
        switch (type) {
            case "AddressValidationCompleteEvent":
                // A null or empty payload decodes to null, and the message is then built around a
                // null Token.
                Token result = gson.fromJson(payload, Token.class);
                pushMessage = new ProMonitoringAddressValidationMessage(result);
                break;
            case "AddressVerifiedSaveCompleteEvent":
                Token verifiedResult = gson.fromJson(payload, Token.class);
                pushMessage = new ProMonitoringAddressSaveVerifiedMessage(verifiedResult);
                break;
            case "AddressManualSaveCompleteEvent":
                Token enteredResult = gson.fromJson(payload, Token.class);
                pushMessage = new ProMonitoringAddressSaveEnteredMessage(enteredResult);
                break;
            // Unknown types return null instead of throwing, so callers must handle a null
            // message.
            default:
                pushMessage = null;
                break;
        }

        return pushMessage;
    }
}
