/*
 * Wraps the validation result for an entered address, passed through unchanged so receivers can
 * read it from the event.
 */
package com.dortevik.hm.core.promonitoring.net.events;

import com.dortevik.hm.core.promonitoring.models.HomeLocationValidation;

public final class ValidateHomeLocationEvent extends ProMonitoringResponseEvent {
    /**
     * Final and set once in the constructor, so the getter always returns the object it was built
     * with.
     */
    private final HomeLocationValidation validation;

    public ValidateHomeLocationEvent(HomeLocationValidation validation) {
        this.validation = validation;
    }

    public final HomeLocationValidation getValidation() {
        return validation;
    }
}
