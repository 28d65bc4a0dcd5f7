/*
 * Carries a list of PinItem objects; getPinItems returns the list passed in, so edits by either
 * holder are shared.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.PinItem;

import java.util.List;

/**
 * Pin codes list event
 */
public class PinCodesListGetEvent extends BaseNetworkEvent {
    private List<PinItem> pinItems;

    public PinCodesListGetEvent(List<PinItem> pinItems) {
        this.pinItems = pinItems;
    }

    public List<PinItem> getPinItems() {
        return pinItems;
    }
}
