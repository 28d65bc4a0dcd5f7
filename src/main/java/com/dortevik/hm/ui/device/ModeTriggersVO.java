/*
 * Pairs a mode id with its trigger list and offers no setters; the given list reference is stored
 * and returned as is.
 */
package com.dortevik.hm.ui.device;

import com.dortevik.hm.ui.triggers.TriggerVO;

import java.util.List;

public class ModeTriggersVO {
    private Long modeId;
    private List<TriggerVO> triggers;

    public ModeTriggersVO(Long modeId, List<TriggerVO> triggers) {
        this.modeId = modeId;
        this.triggers = triggers;
    }

    public Long getModeId() {
        return modeId;
    }

    public List<TriggerVO> getTriggers() {
        return triggers;
    }
}
