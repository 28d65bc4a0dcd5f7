package com.dortevik.hm.core.promonitoring.models

import com.dortevik.hm.core.models.ModeTriggers
import json.JsonFieldName

/**
 * Array properties make the generated equals and hashCode compare those arrays by reference, not
 * by content.
 */
data class ProMonitoringStatus(
    @JsonFieldName("active") var active: Boolean = false,
    @JsonFieldName("enabled") var enabled: Boolean = false,
    @JsonFieldName("testMode") var testMode: PracticeModeOut,
    @JsonFieldName("emergency_contacts") var emergencyContacts: Array<EmergencyContact>,
    @JsonFieldName("emergencyContactsLimit") var emergencyContactsLimit: Int = 0,
    @JsonFieldName("safeWord") var safeWord: String,
    @JsonFieldName("triggers") var triggers: Array<ModeTriggers>,
    @JsonFieldName("address") var address: HomeLocationOut? = null,
) {
    /**
     * The empty companion lets extension functions be declared on ProMonitoringStatus itself.
     */
    companion object
}
