/*
 * Holds whether practice mode is on and an integer expiry value.
 */
package com.dortevik.hm.ui.promonitoring.vo

data class ProMonitoringPracticeModeVO(
        val isEnabled: Boolean = false,
        val expiresOn: Int = 0)
