/*
 * Holds the pro monitoring state read from JSON: active and enabled flags, test mode, emergency
 * contacts with their limit, safe word, triggers and an optional home address.
 */
package com.dortevik.hm.core.promonitoring.models

import com.dortevik.hm.core.models.ModeTriggers
import com.google.gson.annotations.SerializedName

data class ProMonitoringStatus(
    @SerializedName("active") var active: Boolean = false,
    @SerializedName("enabled") var enabled: Boolean = false,
    @SerializedName("testMode") var testMode: PracticeModeOut,
    @SerializedName("emergency_contacts") var emergencyContacts: Array<EmergencyContact>,
    @SerializedName("emergencyContactsLimit") var emergencyContactsLimit: Int = 0,
    @SerializedName("safeWord") var safeWord: String,
    @SerializedName("triggers") var triggers: Array<ModeTriggers>,
    @SerializedName("address") var address: HomeLocationOut? = null,
) {
    /**
     * The empty companion object lets extension functions be declared on
     * ProMonitoringStatus.Companion.
     */
    companion object
}
