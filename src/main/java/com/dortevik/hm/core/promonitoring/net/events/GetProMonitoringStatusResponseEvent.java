/*
 * Holds a pro monitoring status; the same payload as the loading event, distinguished only by
 * class.
 */
package com.dortevik.hm.core.promonitoring.net.events;

import com.dortevik.hm.core.promonitoring.models.ProMonitoringStatus;

public final class GetProMonitoringStatusResponseEvent extends ProMonitoringResponseEvent {
    /**
     * Not final, though nothing but the constructor ever assigns it.
     */
    private ProMonitoringStatus status;



    public GetProMonitoringStatusResponseEvent(ProMonitoringStatus status) {
        this.status = status;
    }



    public final ProMonitoringStatus getStatus() {
        return status;
    }



}
