/*
 * Holds one SwitchBackStatus given to the constructor and returns that same reference from
 * getSwitchBackStatus; nothing here validates or copies it.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.SwitchBackStatus;

public class SwitchBackModeEvent extends BaseNetworkEvent {
    private SwitchBackStatus switchBackStatus;

    public SwitchBackModeEvent(SwitchBackStatus switchBackStatus) {
        this.switchBackStatus = switchBackStatus;
    }

    public SwitchBackStatus getSwitchBackStatus() {
        return switchBackStatus;
    }
}
