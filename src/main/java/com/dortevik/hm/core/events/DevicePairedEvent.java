/*
 * Carries a TeloStatus fixed at construction; it is not a BaseNetworkEvent, so it has no code or
 * message.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.TeloStatus;

public class DevicePairedEvent {
    private TeloStatus status;

    public DevicePairedEvent(TeloStatus status) {
        this.status = status;
    }

    public TeloStatus getStatus() {
        return this.status;
    }
}
