/*
 * Host callbacks for opening an existing mode schedule or creating one.
 */
package com.dortevik.hm.ui.schedule;

import com.dortevik.hm.core.models.Mode.ModeSchedule;

public interface ScheduleListener {

    void openSchedule(ModeSchedule schedule);
    void createSchedule(ModeSchedule schedule);
}
