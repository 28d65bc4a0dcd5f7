/*
 * Holds one sensor-and-mode status record that Gson fills from the JSON keys on each field and
 * that Android can pass between components as a Parcelable. Value equality covers all three
 * fields, so instances can serve as keys in hash sets and maps. The Parcel constructor must read
 * the fields in the same order writeToParcel writes them.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SirenTriggerState implements Parcelable {

    @SerializedName("sensorId")
    private long sensorId;

    @SerializedName("modeId")
    private long modeId;

    @SerializedName("status")
    private String status;

    public SirenTriggerState() {}

    public void setSensorId(long sensorId) {
        this.sensorId = sensorId;
    }
    public void setModeId(long modeId) {
        this.modeId = modeId;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SirenTriggerState that = (SirenTriggerState) o;

        if (sensorId != that.sensorId) {
            return false;
        }
        if (modeId != that.modeId) {
            return false;
        }
        // A null status equals only another null status; otherwise String.equals decides.
        return status != null ? status.equals(that.status) : that.status == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, e.g. sensorId 1
        // gives 1 and sensorId 2^32 also gives 1, so such ids share a hash but still differ in
        // equals.
        int result = (int) (sensorId ^ (sensorId >>> 32));
        result = 31 * result + (int) (modeId ^ (modeId >>> 32));
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SirenTriggerState{" +
                "mDeviceId=" + sensorId +
                ", mModeId=" + modeId +
                ", mTrigger='" + status + '\'' +
                '}';
    }

    protected SirenTriggerState(Parcel in) {
        // Reads sensorId, modeId and status in the order writeToParcel writes them; a change to
        // either side must be mirrored on the other.
        this.sensorId = in.readLong();
        this.modeId = in.readLong();
        this.status = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.sensorId);
        dest.writeLong(this.modeId);
        dest.writeString(this.status);
    }

    public static final Parcelable.Creator<SirenTriggerState> CREATOR =
            new Parcelable.Creator<SirenTriggerState>() {
                @Override
                public SirenTriggerState createFromParcel(Parcel source) {
                    return new SirenTriggerState(source);
                }

                @Override
                public SirenTriggerState[] newArray(int size) {
                    return new SirenTriggerState[size];
                }
            };

}
