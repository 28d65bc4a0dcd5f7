/*
 * Callbacks for action-center work: a load-start notice, then the loaded ProMonitoringAlertStatus
 * or a load error, a dismissed signal or a dismiss error, and a general action error string.
 */
package com.dortevik.hm.core.promonitoring.interactor;

import com.dortevik.hm.core.promonitoring.models.ProMonitoringAlertStatus;

public interface ProMonitoringActionCenterListener {
    void onLoadStarted();
    void onStatusLoaded(ProMonitoringAlertStatus status);
    void onLoadError(String error);
    void onDismissed();
    void onDismissError(String error);
    void onActionError(String error);
}
