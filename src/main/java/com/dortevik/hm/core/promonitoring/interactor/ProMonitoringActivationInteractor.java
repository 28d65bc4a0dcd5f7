/*
 * Declares availability checking, activation, agreement acceptance, status loading and activation
 * updates for ProMonitoring. Availability uses its own listener type, acceptAgreement takes no
 * listener, and the other three share ProMonitoringActivationListener. Both activateProMonitoring
 * and updateActivation take an isActivated flag.
 */
package com.dortevik.hm.core.promonitoring.interactor;

import com.dortevik.hm.core.promonitoring.models.Agreement;

public interface ProMonitoringActivationInteractor {
    void checkAvailability(ProMonitoringAvailabilityListener listener);
    void activateProMonitoring(boolean isActivated, ProMonitoringActivationListener listener);

    void acceptAgreement(Agreement accepted);

    void loadActivationStatus(ProMonitoringActivationListener listener);

    void updateActivation(boolean isActivated, ProMonitoringActivationListener listener);
}
