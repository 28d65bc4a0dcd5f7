/*
 * Carries a Token, not the TokenDTO the save route returns, from a confirmed address save.
 */
package com.dortevik.hm.core.promonitoring.net.events;

import com.dortevik.hm.core.promonitoring.models.Token;

public final class SaveConfirmedHomeLocationEvent extends ProMonitoringResponseEvent {
    private final Token token;

    public SaveConfirmedHomeLocationEvent(Token token) {
        this.token = token;
    }

    public final Token getToken() {
        return token;
    }
}
