/*
 * Carries one ITeloManager.PairingState given to the constructor; getPairingState returns that
 * value unchanged, and no method here alters it afterward.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.interfaces.ITeloManager;

public class TeloPairingModeChangedEvent extends BaseNetworkEvent {
    private ITeloManager.PairingState pairingState;

    public TeloPairingModeChangedEvent(ITeloManager.PairingState pairingState) {
        this.pairingState = pairingState;
    }

    public ITeloManager.PairingState getPairingState() {
        return pairingState;
    }
}
