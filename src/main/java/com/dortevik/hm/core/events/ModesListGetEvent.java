/*
 * Carries a list of Mode objects, set once in the constructor and read back through getModes.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.Mode;

import java.util.List;

public class ModesListGetEvent extends BaseNetworkEvent {
    private List<Mode> modes;

    public ModesListGetEvent(List<Mode> modes) {
        this.modes = modes;
    }

    public List<Mode> getModes() {
        return modes;
    }
}
