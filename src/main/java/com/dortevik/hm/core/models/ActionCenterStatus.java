package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * State of the siren action center, as returned by GET actioncenter/siren and carried by the
 * arming and grace pushes.
 */
public class ActionCenterStatus {

    @SerializedName("active")
    private boolean active;

    @SerializedName("state")
    private SirenState state = SirenState.UNKNOWN;

    @SerializedName("countdownStarted")
    private Long countdownStarted;

    @SerializedName("countdown")
    private Long countdown;

    public boolean isActive() {
        return active;
    }

    public SirenState getState() {
        return state == null ? SirenState.UNKNOWN : state;
    }

    /**
     * Null unless both countdown values are present.
     */
    public GraceState getGraceState() {
        if (countdownStarted != null && countdown != null) {
            return new GraceState(countdownStarted, countdown);
        }
        return null;
    }

    public enum SirenState {
        @SerializedName("UNKNOWN") UNKNOWN,
        @SerializedName("STANDBY") STANDBY,
        @SerializedName("ARMING") ARMING,
        @SerializedName("GRACE") GRACE,
        @SerializedName("ALERT") ALERT,
        @SerializedName("DISARMED") DISARMED;

        /**
         * Maps the type of an action center push to the state it announces; requests and unknown
         * types give UNKNOWN.
         */
        public static SirenState fromPushState(String pushState) {
            if (pushState == null) {
                return UNKNOWN;
            }
            switch (pushState) {
                case "ActionCenterStandbyEvent":
                    return STANDBY;
                case "ActionCenterArmingEvent":
                    return ARMING;
                case "ActionCenterGraceEvent":
                    return GRACE;
                case "ActionCenterAlertEvent":
                    return ALERT;
                case "ActionCenterDisarmingEvent":
                    return DISARMED;
                default:
                    return UNKNOWN;
            }
        }
    }
}
