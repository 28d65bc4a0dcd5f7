/*
 * Gson model pairing a mode id with that mode's siren triggers, with value equality so lists of
 * them compare by content.
 */
package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class representing Mode siren with its triggers
 */
public class ModeSirenTriggers {

    @SerializedName("modeId")
    private int modeId;

    @SerializedName("triggers")
    private List<SirenTrigger> triggers;

    public int getModeId() {
        return modeId;
    }

    public List<SirenTrigger> getTriggers() {
        return triggers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class match rather than instanceof, so a subclass instance never equals
        // this one.
        if (o == null || ModeSirenTriggers.class != o.getClass()) return false;
        ModeSirenTriggers obj = (ModeSirenTriggers)o;
        if (this.modeId != obj.modeId) return false;
        if (this.triggers != null ? !this.triggers.equals(obj.triggers) : obj.triggers != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Mode id times 31 plus the list hash, or 0 for a null list; mode 2 with null triggers
        // hashes to 62.
        int sum = this.modeId * 31;
        sum += this.triggers != null ? this.triggers.hashCode() : 0;
        return sum;
    }
}
