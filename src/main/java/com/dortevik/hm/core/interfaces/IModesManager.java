/*
 * Contract for the list of modes and their schedules: a held list that is set, added to, read and
 * cleared, plus per-mode actions by Mode object or by long id. listModes and submitMode answer
 * through HMEventListener callbacks with list and update events.
 */
package com.dortevik.hm.core.interfaces;

import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.ModesUpdateEvent;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.utils.HMEventListener;

import java.util.List;

public interface IModesManager {

    void setModes(List<Mode> modes);

    void addMode(Mode mode);

    List<Mode> getModes();

    void clearModes();

    boolean isModesEnabled();

    void getDevicesForMode(long modeId);

    void activateMode(long modeId);

    void setModeSchedule(Mode.ModeSchedule schedule);

    void listModes(HMEventListener<ModesListGetEvent> callback);

    void saveMode(Mode mode);

    void disableMode(Mode mode);

    void submitMode(Mode mode, HMEventListener<ModesUpdateEvent> callback);

    void removeMode(Mode mode);

    void updateMode(Mode mode);

    void updateModeSchedule(long modId, Mode.ModeSchedule schedule);

    void deleteMode(long modId);

    void createModeSchedule(long modId, Mode.ModeSchedule schedule);
}
