/*
 * Receives the result of an availability check as a boolean, or an error string.
 */
package com.dortevik.hm.core.promonitoring.interactor;

public interface ProMonitoringAvailabilityListener {
    void onAvailabilityChecked(boolean isAvailable);
    void onAvailabilityError(String error);
}
