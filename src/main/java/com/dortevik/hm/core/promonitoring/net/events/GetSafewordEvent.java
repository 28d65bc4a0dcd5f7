/*
 * Carries a safeword model; the constructor parameter name differs from the field it fills.
 */
package com.dortevik.hm.core.promonitoring.net.events;

import com.dortevik.hm.core.promonitoring.models.Safeword;

public final class GetSafewordEvent extends ProMonitoringResponseEvent {
    private final Safeword safeword;

    public GetSafewordEvent(Safeword word) {
        this.safeword = word;
    }

    public final Safeword getSafeword() {
        return this.safeword;
    }
}
