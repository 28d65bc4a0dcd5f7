package com.dortevik.hm.ui.promonitoring.vo

import com.dortevik.hm.core.promonitoring.models.HomeLocationConfirmed
import com.dortevik.hm.core.promonitoring.models.HomeLocationEntered
import com.dortevik.hm.core.promonitoring.models.HomeLocationOut
import com.dortevik.hm.core.promonitoring.models.HomeLocationSuggestion

/**
 * Kotlin forms of the address converters in ProMonitoringAddressVOKt, so Kotlin code can call them
 * on the home location models.
 */
fun HomeLocationConfirmed?.fromConfirmed(): ProMonitoringAddressVO = ProMonitoringAddressVOKt.fromConfirmed(this)

fun HomeLocationEntered?.fromEntered(): ProMonitoringAddressVO = ProMonitoringAddressVOKt.fromEntered(this)

fun HomeLocationOut?.fromOut(): ProMonitoringAddressVO = ProMonitoringAddressVOKt.fromOut(this)

fun List<HomeLocationSuggestion>.fromSuggestions(): List<ProMonitoringAddressVO> = ProMonitoringAddressVOKt.fromSuggestions(this)
