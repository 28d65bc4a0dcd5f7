/*
 * Carries the PinItem given to the constructor; getPinItem returns that same reference without
 * copying or checking it.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.PinItem;

/**
 * Pin code add event
 */
public class PinCodeAddEvent extends BaseNetworkEvent {

    private PinItem pinItem;

    public PinCodeAddEvent(PinItem pinItem) {
        this.pinItem = pinItem;
    }

    public PinItem getPinItem() {
        return pinItem;
    }
}
