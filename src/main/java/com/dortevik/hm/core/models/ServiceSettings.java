/*
 * Settings model holding a record duration, which Gson reads from the key recordDuration and which
 * passes between Android components as a Parcelable.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServiceSettings implements Parcelable {

    @SerializedName("recordDuration")
    private int recordDuration;

    public ServiceSettings() {

    }

    public int getRecordDuration() {
        return recordDuration;
    }

    public void setRecordDuration(final int recordDuration) {
        this.recordDuration = recordDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The parcel holds just this int; the Parcel constructor must read fields in exactly the
        // order they are written here.
        dest.writeInt(this.recordDuration);
    }

    protected ServiceSettings(final Parcel in) {
        this.recordDuration = in.readInt();
    }

    /**
     * Android needs this static CREATOR to rebuild instances from a parcel and to allocate arrays
     * of them.
     */
    public static final Creator<ServiceSettings> CREATOR = new Creator<ServiceSettings>() {
        @Override
        public ServiceSettings createFromParcel(final Parcel source) {
            return new ServiceSettings(source);
        }

        @Override
        public ServiceSettings[] newArray(final int size) {
            return new ServiceSettings[size];
        }
    };
}
