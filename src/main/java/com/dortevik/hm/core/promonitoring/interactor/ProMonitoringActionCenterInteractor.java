package com.dortevik.hm.core.promonitoring.interactor;

/**
 * Drives the action center. All three actions report through the same listener.
 */
public interface ProMonitoringActionCenterInteractor {
    void getAlertStatus(ProMonitoringActionCenterListener listener);
    void triggerAlarm(ProMonitoringActionCenterListener listener);
    void silenceAlarm(ProMonitoringActionCenterListener listener);
}
