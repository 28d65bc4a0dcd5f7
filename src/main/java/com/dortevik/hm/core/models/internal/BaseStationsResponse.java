/*
 * Gson model of a base-station list response: an integer status and the list of BaseStation
 * entries, of which only the list is exposed.
 */
package com.dortevik.hm.core.models.internal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BaseStationsResponse {
    @SerializedName("status")
    private int status;

    @SerializedName("base_stations")
    private List<BaseStation> baseStations;

    public final List<BaseStation> getBaseStations() {
        return this.baseStations;
    }

    @Override
    public String toString() {
        return "BaseStationsResponse(status=" + this.status + ", baseStations=" + this.baseStations + ")";
    }

    /**
     * Status is compared first; the list comparison then goes element by element through
     * BaseStation.equals.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        else if (!(other instanceof BaseStationsResponse)) return false;
        BaseStationsResponse response = (BaseStationsResponse) other;
        if (this.status != response.status) return false;
        else return Intrinsics.areEqual(this.baseStations, response.baseStations);
    }

    /**
     * Needs baseStations non-null; hashing the list also hashes each BaseStation, so every entry
     * needs its id, name and devices set.
     */
    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.status);
        result = 31 * result + this.baseStations.hashCode();
        return result;
    }
}
