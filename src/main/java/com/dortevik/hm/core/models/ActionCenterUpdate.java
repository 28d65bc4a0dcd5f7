package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of PUT actioncenter/siren: the action asked of the siren and the phone that asks it.
 */
public class ActionCenterUpdate {

    @SerializedName("state")
    private State state;

    @SerializedName("mobileName")
    private String mobileName;

    public void setState(State state) {
        this.state = state;
    }

    public void setMobileName(String mobileName) {
        this.mobileName = mobileName;
    }

    public enum State {
        @SerializedName("ALERT") ALERT,
        @SerializedName("CEASE_ALERT") CEASE_ALERT,
        @SerializedName("DISARM") DISARM
    }
}
