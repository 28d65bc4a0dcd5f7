/*
 * Carries the agency list from a response, held as given and returned unchanged by its single
 * getter.
 */
package com.dortevik.hm.core.promonitoring.net.events;

import com.dortevik.hm.core.promonitoring.models.Agency;

import java.util.List;

public final class GetAgenciesEvent extends ProMonitoringResponseEvent {
    /**
     * Holds the caller's list itself, not a copy, so later changes to it show through getAgencies.
     */
    private final List<Agency> agencies;

    public GetAgenciesEvent(List<Agency> agencies) {
        this.agencies = agencies;
    }

    public final List<Agency> getAgencies() {
        return agencies;
    }
}
