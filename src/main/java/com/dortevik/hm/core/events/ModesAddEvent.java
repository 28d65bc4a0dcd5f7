/*
 * Network event that carries the Mode tied to an add request, set in the constructor.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.Mode;

public class ModesAddEvent extends BaseNetworkEvent {
    private Mode mode;

    public ModesAddEvent(Mode userMode) {
        this.mode = userMode;
    }

    public Mode getMode() {
        return this.mode;
    }
}
