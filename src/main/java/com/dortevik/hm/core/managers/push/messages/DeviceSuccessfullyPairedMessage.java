/*
 * Push message with the fixed category "DeviceSuccessfullyPaired" that carries the TeloStatus
 * given by its creator, which getTeloStatus returns.
 */
package com.dortevik.hm.core.managers.push.messages;

import com.dortevik.hm.core.models.TeloStatus;

public class DeviceSuccessfullyPairedMessage extends PushMessage {

    private TeloStatus teloStatus;

    public DeviceSuccessfullyPairedMessage(TeloStatus teloStatus) {

        super("DeviceSuccessfullyPaired");

        this.teloStatus = teloStatus;
    }

    public TeloStatus getTeloStatus() {
        return teloStatus;
    }
}
