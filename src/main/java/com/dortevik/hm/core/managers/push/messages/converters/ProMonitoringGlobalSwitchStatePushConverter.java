/*
 * Reads a pro-monitoring global switch change from the push payload and always yields a
 * ProMonitoringGlobalSwitchStateChangeEvent. Gson decodes the payload into a private holder with
 * boxed timestamp and enabled fields. convert then unboxes them, falling back to 0 and false for
 * anything missing, so the event is built from plain values.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.google.gson.GsonBuilder;
import com.dortevik.hm.core.managers.push.messages.ProMonitoringGlobalSwitchStateChangeEvent;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.utils.PushUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Class for converting proMonitoring global switch state from remote push into a core
 * push message.
 *
 */
public final class ProMonitoringGlobalSwitchStatePushConverter implements PushConverter<Map<String, String>> {

    // // // converter interface implementation

    @Override
    public PushMessage convert(Map<String, String> message) {
        String payload = PushUtils.getPayload(message); // NON-NLS
        final ProMonitoringGlobalSwitch pmgs = new GsonBuilder().create().fromJson(payload,
                ProMonitoringGlobalSwitch.class);
        final PushMessage pushMessage;
        if (pmgs != null) {
            final Long timestampObj = pmgs.getTimestamp();
            // Unboxing with defaults: a payload of {"enabled":true} gives timestamp 0 and enabled
            // true.
            final long timestampVal = timestampObj != null ? timestampObj : 0;
            final Boolean enabledObj = pmgs.getEnabled();
            final boolean enabledVal = enabledObj != null ? enabledObj : false;
            pushMessage = new ProMonitoringGlobalSwitchStateChangeEvent(timestampVal, enabledVal);
        } else {
            // A null or empty payload gets the same defaults as an empty JSON object: timestamp 0
            // and disabled.
            pushMessage = new ProMonitoringGlobalSwitchStateChangeEvent(0, false);
        }
        return pushMessage;
    }

    // // // remote push internal parsing class

    private static final class ProMonitoringGlobalSwitch {

        /**
         * Boxed types let an absent key stay null until convert applies its defaults.
         */
        @SerializedName("timestamp")
        private Long timestamp;

        @SerializedName("enabled")
        private Boolean enabled;

        // // // getters

        public final Long getTimestamp() {
            return timestamp;
        }

        public final Boolean getEnabled() {
            return enabled;
        }

        /**
         * Explicit no-argument constructor that Gson can use to create the holder before filling
         * its fields.
         */
        public ProMonitoringGlobalSwitch() {}
    }

}
