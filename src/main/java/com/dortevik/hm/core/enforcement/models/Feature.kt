/*
 * Lists the feature identifiers and maps names back to them: fromName does an exact,
 * case-sensitive match and falls back to UNKNOWN when no constant name matches.
 */
package com.dortevik.hm.core.enforcement.models

import com.dortevik.hm.core.enforcement.EnforcementManager
import com.dortevik.hm.core.managers.ServiceManager

@Suppress("Unused")
enum class Feature{
    COPS_MONITORING,
    EMAIL_ALERT,
    LOCATION_BASED_MODE_SWITCH,
    MANUAL_MODE_SWITCH,
    PHONE_CALL_ALERT,
    PUSH_NOTIFICATIONS,
    REMOTE_911,
    SCHEDULED_MODE_SWITCH,
    SMS_ALERT,
    TELO_ANNOUNCEMENTS,
    THIRDPARTY_SERVICE,
    UNLIMITED_SENSORS,
    USE_ON_MULTIPLE_DEVICES,
    USE_ON_SINGLE_DEVICE,
    REMOTE_SIREN_CONTROL,
    NEST,
    UNKNOWN,;

    companion object {

        fun fromName(name: String): Feature{
            return Feature.values().find { it.name == name } ?: UNKNOWN
        }

    }

    /**
     * Only COPS_MONITORING is checked against the manager registered as "enforcement"; every other
     * constant, UNKNOWN included, reports true without any lookup.
     */
    fun isAvailable() =
            when(this){
                COPS_MONITORING -> {
                    (ServiceManager.getInstance()
                            .getManager("enforcement") as EnforcementManager)
                            .isFeatureAvailable(this)
                }
                else -> true
            }
}
