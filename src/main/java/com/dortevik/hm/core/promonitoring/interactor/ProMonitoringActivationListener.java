/*
 * Callbacks for activation work in three groups. The first covers a status request, the loaded
 * status and a status error. The second covers an availability change, activation start, an
 * activation result with a message, and an activation error. The last is a status-updated callback
 * that carries a ProMonitoringStatus.
 */
package com.dortevik.hm.core.promonitoring.interactor;

import com.dortevik.hm.core.promonitoring.models.ProMonitoringStatus;

public interface ProMonitoringActivationListener {
    void onStatusRequested();
    void onStatusLoaded(ProMonitoringStatus status);
    void onStatusError(String error);

    void onAvailabilityChanged(boolean isAvailable);
    void onActivationStarted();
    void onActivationResult(boolean isActivated, String message);
    void onActivationError(String error);

    void onStatusUpdated(ProMonitoringStatus status);
}
