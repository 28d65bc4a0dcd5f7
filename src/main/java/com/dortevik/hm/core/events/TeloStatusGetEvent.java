/*
 * Holds one TeloStatus from the constructor and returns that same reference through getTeloStatus,
 * with no copy or check.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.TeloStatus;

/**
 * Telo status get event
 *
 */
public class TeloStatusGetEvent extends BaseNetworkEvent {

    private TeloStatus teloStatus;

    public TeloStatusGetEvent(TeloStatus teloStatus) {
        this.teloStatus = teloStatus;
    }

    public TeloStatus getTeloStatus() {
        return teloStatus;
    }
}
