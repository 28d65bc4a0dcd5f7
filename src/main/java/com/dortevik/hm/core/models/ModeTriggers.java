/*
 * Pairs a mode id with its list of triggers and gives the pair value equality.
 */
package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModeTriggers {

    @SerializedName("modeId")
    private long modeId;

    @SerializedName("triggers")
    private List<Trigger> triggers;

    public long getModeId() {
        return modeId;
    }

    public List<Trigger> getTriggers() {
        return triggers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ModeTriggers that = (ModeTriggers) o;

        if (modeId != that.modeId) return false;
        // A null list equals only another null list; otherwise List.equals compares the lists
        // element by element.
        return triggers != null ? triggers.equals(that.triggers) : that.triggers == null;

    }

    @Override
    public int hashCode() {
        // Multiplies modeId by 31, adds the list hash and casts the sum to int; modeId 2 with a
        // null list gives 62.
        long result = modeId * 31L;
        return (int) (result + (triggers != null ? triggers.hashCode() : 0));
    }
}
