/*
 * Network event that carries the Mode from a current-mode update, fixed at construction.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.Mode;

public class ModesCurrentUpdateEvent extends BaseNetworkEvent {
    private Mode mode;

    public ModesCurrentUpdateEvent(Mode userMode) {
        this.mode = userMode;
    }

    public Mode getMode() {
        return this.mode;
    }
}
