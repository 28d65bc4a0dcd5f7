/*
 * Holds one home location model from a response, returned as given by its getter.
 */
package com.dortevik.hm.core.promonitoring.net.events;

import com.dortevik.hm.core.promonitoring.models.HomeLocationOut;

public final class GetHomeLocationEvent extends ProMonitoringResponseEvent {
    private final HomeLocationOut homeLocation;

    public GetHomeLocationEvent(HomeLocationOut homeLocation) {
        this.homeLocation = homeLocation;
    }

    public final HomeLocationOut getHomeLocation() {
        return homeLocation;
    }
}
