/*
 * Gson-serialisable record of one activity transition: integer codes taken from ActivityType and
 * TransitionType, defaulting to their UNKNOWN values, plus a nanosecond timestamp defaulting to
 * zero.
 */
package com.dortevik.hm.core.models

import com.dortevik.hm.core.service.recognition.ActivityType
import com.dortevik.hm.core.service.recognition.TransitionType
import com.google.gson.annotations.SerializedName

data class HMActivityTransitionEvent(
    @SerializedName("activityType")
    private var activityType: Int = ActivityType.UNKNOWN.value,
    @SerializedName("transitionType")
    private var transitionType: Int = TransitionType.UNKNOWN.value,
    @SerializedName("elapsedRealTimeNanos")
    private var elapsedRealTimeNanos: Long = 0L
)
