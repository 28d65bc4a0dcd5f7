/*
 * Carries a target mode id and a timestamp as two longs; the class has no setters, so values
 * arrive through Gson from JSON or from a Parcel.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SwitchBackStatus implements Parcelable {

    @SerializedName("switchBackToModeId")
    private long switchBackToModeId;
    @SerializedName("switchModeBackTimestamp")
    private long switchModeBackTimestamp;

    public SwitchBackStatus() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.switchBackToModeId);
        dest.writeLong(this.switchModeBackTimestamp);
    }

    protected SwitchBackStatus(Parcel in) {
        // Read order matches writeToParcel: target mode id first, then the timestamp; swapping
        // either side silently swaps the two values.
        this.switchBackToModeId = in.readLong();
        this.switchModeBackTimestamp = in.readLong();
    }

    public static final Creator<SwitchBackStatus> CREATOR = new Creator<SwitchBackStatus>() {
        @Override
        public SwitchBackStatus createFromParcel(Parcel source) {
            return new SwitchBackStatus(source);
        }

        @Override
        public SwitchBackStatus[] newArray(int size) {
            return new SwitchBackStatus[size];
        }
    };
}
