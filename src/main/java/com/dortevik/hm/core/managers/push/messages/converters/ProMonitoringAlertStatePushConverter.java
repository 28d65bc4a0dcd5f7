/*
 * Decodes a pro-monitoring alert payload into a ProMonitoringAlertStateMessage. Gson parses the
 * payload text from PushUtils into a private holder class. Its four fields are then copied one by
 * one onto the message through static accessors. Because the message is created up front, a
 * non-null message is returned even when the payload is null or empty and nothing is copied.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.google.gson.GsonBuilder;
import com.dortevik.hm.core.managers.push.messages.ProMonitoringAlertStateMessage;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.promonitoring.models.ProMonitoringAlertStatus;
import com.dortevik.hm.core.utils.PushUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Pro Monitoring Alert State Push Message Converter
 *
 */
public class ProMonitoringAlertStatePushConverter implements PushConverter<Map<String, String>> {

    @Override
    public PushMessage convert(Map<String, String> message) {
        ProMonitoringAlertStateMessage pushMessage = new ProMonitoringAlertStateMessage();
        String payload = PushUtils.getPayload(message);
        // Gson fills the holder by the JSON keys named in its annotations, reading the private
        // fields directly.
        ProMonitoringAlertState parsed = new GsonBuilder().create().fromJson(payload,
                ProMonitoringAlertState.class);
        if (parsed != null) {
            // Missing keys stay null in the holder and are passed on as null, since the numeric
            // fields are boxed Long rather than long.
            pushMessage.setState(ProMonitoringAlertState.getCenterState(parsed));
            pushMessage.setTimestamp(ProMonitoringAlertState.getTimestamp(parsed));
            pushMessage.setCountdownStarted(ProMonitoringAlertState.getCountdownStarted(parsed));
            pushMessage.setCountdown(ProMonitoringAlertState.getCountdown(parsed));
        }
        return pushMessage;
    }

    // internal parsing class

    private static class ProMonitoringAlertState {
        /**
         * JSON key "proMonitoringCenterState" lands in centerState as a ProState enum constant.
         */
        @SerializedName("proMonitoringCenterState")
        private ProMonitoringAlertStatus.ProState centerState;

        @SerializedName("timestamp")
        private Long timestamp;

        @SerializedName("countdownStarted")
        private Long countdownStarted;

        @SerializedName("countdown")
        private Long countdown;

        /**
         * Static accessors read a given holder's private fields in place of instance getters; each
         * returns null when its key was absent.
         */
        static ProMonitoringAlertStatus.ProState getCenterState(ProMonitoringAlertState state) {
            return state.centerState;
        }

        static Long getTimestamp(ProMonitoringAlertState state) {
            return state.timestamp;
        }

        static Long getCountdownStarted(ProMonitoringAlertState state) {
            return state.countdownStarted;
        }

        static Long getCountdown(ProMonitoringAlertState state) {
            return state.countdown;
        }
    }
}
