/*
 * Pairs a mode id with a switch-back time string, filled by Gson from JSON or built directly, and
 * carried across Android components as a Parcelable.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SwitchBackMode implements Parcelable {

    @SerializedName("modeId")
    private int modeId;

    @SerializedName("switchBackTime")
    private String switchBackTime;

    protected SwitchBackMode(Parcel in) {
        // The int and then the string must be read in the order writeToParcel writes them, or both
        // fields come back wrong.
        modeId = in.readInt();
        switchBackTime = in.readString();
    }

    public static final Creator<SwitchBackMode> CREATOR = new Creator<SwitchBackMode>() {
        @Override
        public SwitchBackMode createFromParcel(Parcel in) {
            return new SwitchBackMode(in);
        }

        @Override
        public SwitchBackMode[] newArray(int size) {
            return new SwitchBackMode[size];
        }
    };

    public SwitchBackMode() {
    }

    public SwitchBackMode(int modeId, String switchBackTime) {
        this.modeId = modeId;
        this.switchBackTime = switchBackTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.modeId);
        dest.writeString(this.switchBackTime);
    }
}
