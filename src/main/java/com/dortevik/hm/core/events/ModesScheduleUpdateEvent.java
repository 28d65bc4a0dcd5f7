/*
 * Holds one Mode.ModeSchedule given to the constructor; getSchedule returns that same reference,
 * null included.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.Mode;

public class ModesScheduleUpdateEvent extends BaseNetworkEvent {
    private Mode.ModeSchedule schedule;

    public ModesScheduleUpdateEvent(Mode.ModeSchedule schedule) {
        this.schedule = schedule;
    }

    public Mode.ModeSchedule getSchedule() {
        return schedule;
    }
}
