/*
 * Wraps the availability model for a region, passed through unchanged to receivers of the event.
 */
package com.dortevik.hm.core.promonitoring.net.events;

import com.dortevik.hm.core.promonitoring.models.Availability;

public final class GetRegionAvailabilityEvent extends ProMonitoringResponseEvent {
    private final Availability availability;

    public GetRegionAvailabilityEvent(Availability availability) {
        this.availability = availability;
    }

    public final Availability getAvailability() {
        return availability;
    }
}
