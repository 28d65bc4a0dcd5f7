package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Mode scheduling enabled status.
 */
public class SchedulingEnabled implements Parcelable {
    /** {@inheritDoc}. */
    @Override
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc}. */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Written as one byte, 1 for true and 0 for false. The reader treats any non-zero byte as
        // true.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    /** Default constructor. */
    public SchedulingEnabled() {
    }

    /**
     * Public constructor for setting scheduling status request.
     *
     * @param enabled scheduling status.
     */
    public SchedulingEnabled(final boolean enabled) {
        // The no-argument constructor leaves enabled false.
        this.enabled = enabled;
    }

    /**
     * Parcelable creator.
     *
     * @hide
     */
    public static final Parcelable.Creator<SchedulingEnabled> CREATOR = new Parcelable.Creator<SchedulingEnabled>() {
        @Override
        public SchedulingEnabled createFromParcel(final Parcel source) {
            return new SchedulingEnabled(source);
        }

        @Override
        public SchedulingEnabled[] newArray(final int size) {
            return new SchedulingEnabled[size];
        }
    };

    /** Mode scheduling enabled status. */
    @SerializedName("modeSchedulingEnabled")
    private boolean enabled;


    /** Get scheduling enabled status. */
    public boolean getEnabled() {
        return this.enabled;
    }


    /**
     * Internal constructor.
     *
     * @param in such parcel.
     */
    protected SchedulingEnabled(final Parcel in) {
        this.enabled = in.readByte() != 0;
    }


}
