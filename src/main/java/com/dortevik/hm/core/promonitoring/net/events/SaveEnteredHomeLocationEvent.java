/*
 * Carries a Token from an entered address save, shaped the same as the confirmed one.
 */
package com.dortevik.hm.core.promonitoring.net.events;

import com.dortevik.hm.core.promonitoring.models.Token;

public final class SaveEnteredHomeLocationEvent extends ProMonitoringResponseEvent {
    private final Token token;

    public SaveEnteredHomeLocationEvent(Token token) {
        this.token = token;
    }

    public final Token getToken() {
        return token;
    }
}
