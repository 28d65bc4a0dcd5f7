/*
 * Network event that carries a single Mode result, set in the constructor.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.Mode;

public class ModesInfoGetEvent extends BaseNetworkEvent {
    private Mode mode;

    public ModesInfoGetEvent(Mode userMode) {
        this.mode = userMode;
    }

    public Mode getMode() {
        return this.mode;
    }
}
