package com.dortevik.hm.ui.siren.prefs.entity.bo

/**
 * One siren time choice in seconds, as read from the system notifications.
 */
data class SirenTimeOptionBO(
        val seconds: Int,
        val isSelected: Boolean,
        val isDefault: Boolean
)
