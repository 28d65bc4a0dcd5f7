package com.dortevik.hm.core.promonitoring.interactor;

/**
 * Drives the action center. Load and refresh report through the same listener.
 */
public interface ProMonitoringActionCenterInteractor {
    void loadActionCenter(ProMonitoringActionCenterListener listener);
    void refreshActionCenter(ProMonitoringActionCenterListener listener);
    void dismissAlert(ProMonitoringActionCenterListener listener);
}
