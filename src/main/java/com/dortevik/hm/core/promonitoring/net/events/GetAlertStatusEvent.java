/*
 * Wraps one alert status model so it can travel as an event to whatever code is listening.
 */
package com.dortevik.hm.core.promonitoring.net.events;

public final class GetAlertStatusEvent extends ProMonitoringResponseEvent {
    /**
     * Fully qualified instead of imported; it is the same model type the service's getAlertStatus
     * call returns.
     */
    private final com.dortevik.hm.core.promonitoring.models.ProMonitoringAlertStatus alertStatus;

    public GetAlertStatusEvent(com.dortevik.hm.core.promonitoring.models.ProMonitoringAlertStatus alertStatus) {
        this.alertStatus = alertStatus;
    }

    public final com.dortevik.hm.core.promonitoring.models.ProMonitoringAlertStatus getAlertStatus() {
        return alertStatus;
    }
}
