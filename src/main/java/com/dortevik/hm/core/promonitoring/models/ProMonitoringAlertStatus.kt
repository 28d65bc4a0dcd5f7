package com.dortevik.hm.core.promonitoring.models

import com.dortevik.hm.core.models.GraceState
import json.JsonFieldName

/**
 * Pro monitoring alert status
 *
 * @property state - Current state
 * @property countdownStarted - Start of the current state countdown
 * @property countdown - Period of the countdown
 * @property enabled - Whether the alert status is enabled
 */
data class ProMonitoringAlertStatus(
    @JsonFieldName("state") val state: ProState = ProState.NONE,
    @JsonFieldName("countdownStarted") val countdownStarted: Long? = null,
    @JsonFieldName("countdown") val countdown: Long? = null,
    @JsonFieldName("enabled") val enabled: Boolean = true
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
        @JsonFieldName("STANDBY") STANDBY,
        @JsonFieldName("GRACE") GRACE,
        @JsonFieldName("ALERT") ALERT,
        @JsonFieldName("IDLE") IDLE,

        @JsonFieldName("NONE") NONE
    }
}
