/*
 * Carries the emergency contact list from a response, returning the list reference it was given.
 */
package com.dortevik.hm.core.promonitoring.net.events;

import java.util.List;

public final class GetEmergencyContactsResponseEvent extends ProMonitoringResponseEvent {
    /**
     * Not final, yet only the constructor assigns it, so the value never changes after
     * construction.
     */
    private List<com.dortevik.hm.core.promonitoring.models.EmergencyContact> emergencyContacts;




    public GetEmergencyContactsResponseEvent(List<com.dortevik.hm.core.promonitoring.models.EmergencyContact> emergencyContacts) {
        this.emergencyContacts = emergencyContacts;
    }



    public final List<com.dortevik.hm.core.promonitoring.models.EmergencyContact> getEmergencyContacts() {
        return emergencyContacts;
    }



}
