/*
 * Carries the list of siren triggers from a successful request to its handlers; the same list
 * reference passed in is stored and returned.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.SirenTrigger;

import java.util.List;

/**
 * Network Event describing successful Siren Triggers request
 */
public class SirenTriggersGetEvent extends BaseNetworkEvent {

    private List<SirenTrigger> triggers;

    public SirenTriggersGetEvent(List<SirenTrigger> triggers) {
        this.triggers = triggers;
    }

    public List<SirenTrigger> getTriggers() {
        return triggers;
    }
}
