package com.dortevik.hm.ui.siren.prefs.entity.bo

/**
 * The siren settings chosen on screen, in seconds, ready to be written into the system
 * notifications.
 */
data class SaveSirenSettingsBO(
        val secondaryGracePeriod: Int,
        val primaryGracePeriod: Int,
        val silentPeriod: Int,
        val isExitDelayBeep: Boolean
)
