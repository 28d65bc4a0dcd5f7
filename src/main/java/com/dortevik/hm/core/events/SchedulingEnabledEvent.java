/*
 * Carries one SchedulingEnabled value set in the constructor; getSchedulingEnabled returns the
 * same reference, and no method here replaces it after construction.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.SchedulingEnabled;

public class SchedulingEnabledEvent extends BaseNetworkEvent {
    private SchedulingEnabled schedulingEnabled;

    public SchedulingEnabledEvent(SchedulingEnabled schedulingEnabled) {
        this.schedulingEnabled = schedulingEnabled;
    }

    public SchedulingEnabled getSchedulingEnabled() {
        return schedulingEnabled;
    }
}
