/*
 * Holds one Mode from the constructor and hands the same reference back through getMode.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.Mode;

public class ModesUpdateEvent extends BaseNetworkEvent {
    private Mode mode;

    public ModesUpdateEvent(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }
}
