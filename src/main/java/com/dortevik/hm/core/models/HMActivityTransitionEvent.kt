package com.dortevik.hm.core.models

import com.dortevik.hm.core.service.recognition.ActivityType
import com.dortevik.hm.core.service.recognition.TransitionType
import h7.c_2

/**
 * Defaults let the event be built with no arguments, giving UNKNOWN activity and transition types
 * and a zero timestamp.
 */
data class HMActivityTransitionEvent(
    @c_2("activityType")
    private var activityType: Int = ActivityType.UNKNOWN.value,
    @c_2("transitionType")
    private var transitionType: Int = TransitionType.UNKNOWN.value,
    @c_2("elapsedRealTimeNanos")
    private var elapsedRealTimeNanos: Long = 0L
)
