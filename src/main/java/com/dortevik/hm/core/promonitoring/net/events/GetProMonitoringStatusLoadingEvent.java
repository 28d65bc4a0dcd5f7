/*
 * Holds a pro monitoring status under a loading event type, shaped the same as the response event.
 */
package com.dortevik.hm.core.promonitoring.net.events;

import com.dortevik.hm.core.promonitoring.models.ProMonitoringStatus;

public final class GetProMonitoringStatusLoadingEvent extends ProMonitoringResponseEvent {
    /**
     * Not final, but only the constructor writes it.
     */
    private ProMonitoringStatus status;

    public GetProMonitoringStatusLoadingEvent(ProMonitoringStatus status) {
        this.status = status;
    }

    public final ProMonitoringStatus getStatus() {
        return status;
    }
}
