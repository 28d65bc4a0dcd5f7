/*
 * Holds one PinItem from the constructor and returns it through getPinItem, with no copy or null
 * check.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.PinItem;

/**
 * Pin code update event
 */
public class PinCodeUpdateEvent extends BaseNetworkEvent {
    private PinItem pinItem;

    public PinCodeUpdateEvent(PinItem pinItem) {
        this.pinItem = pinItem;
    }

    public PinItem getPinItem() {
        return pinItem;
    }
}
