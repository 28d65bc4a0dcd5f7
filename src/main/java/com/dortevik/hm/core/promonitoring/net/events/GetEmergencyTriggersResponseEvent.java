/*
 * Pairs a list of modes with a list of mode triggers in one event, so receivers get both lists
 * together.
 */
package com.dortevik.hm.core.promonitoring.net.events;

import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.ModeTriggers;

import java.util.List;

public final class GetEmergencyTriggersResponseEvent extends ProMonitoringResponseEvent {
    /**
     * Wildcard types let callers pass lists of any Mode or ModeTriggers subtype.
     */
    private List<? extends Mode> modes;
    private List<? extends ModeTriggers> triggers;

    public GetEmergencyTriggersResponseEvent(List<? extends Mode> modes, List<? extends ModeTriggers> triggers) {
        this.modes = modes;
        this.triggers = triggers;
    }

    /**
     * The cast back to List<Mode> is unchecked and erased at runtime, so it returns the same list
     * with no element check.
     */
    public final List<Mode> getModes() {
        return (List<Mode>) this.modes;
    }

    public final List<ModeTriggers> getTriggers() {
        return (List<ModeTriggers>) this.triggers;
    }
}
