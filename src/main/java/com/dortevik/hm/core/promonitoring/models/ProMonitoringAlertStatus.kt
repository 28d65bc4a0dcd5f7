package com.dortevik.hm.core.promonitoring.models

import com.dortevik.hm.core.models.GraceState
import com.google.gson.annotations.SerializedName

/**
 * Pro monitoring alert status
 *
 * @property state - Current state
 * @property countdownStarted - Start of the current state countdown
 * @property countdown - Period of the countdown
 * @property enabled - Whether the alert status is enabled
 */
data class ProMonitoringAlertStatus(
    @SerializedName("state") val state: ProState = ProState.NONE,
    @SerializedName("countdownStarted") val countdownStarted: Long? = null,
    @SerializedName("countdown") val countdown: Long? = null,
    @SerializedName("enabled") val enabled: Boolean = true
) {
    /**
     * Null unless both countdownStarted and countdown are present, so a partial countdown never
     * yields a GraceState.
     */
    val graceState: GraceState?
        get() {
            return if (countdown != null && countdownStarted != null) {
                GraceState(countdownStarted, countdown)
            } else {
                null
            }
        }

    /**
     * Each constant maps to its upper-case JSON value; NONE is the default state when the field is
     * absent.
     */
    enum class ProState {
        @SerializedName("STANDBY") STANDBY,
        @SerializedName("GRACE") GRACE,
        @SerializedName("ALERT") ALERT,
        @SerializedName("IDLE") IDLE,

        @SerializedName("NONE") NONE
    }
}
