/*
 * Wraps one Mode.ModeSchedule, stored by reference in the constructor and returned unchanged by
 * getSchedule.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.Mode;

public class ModesScheduleAddEvent extends BaseNetworkEvent {
    private Mode.ModeSchedule schedule;

    public ModesScheduleAddEvent(Mode.ModeSchedule schedule) {
        this.schedule = schedule;
    }

    public Mode.ModeSchedule getSchedule() {
        return schedule;
    }
}
