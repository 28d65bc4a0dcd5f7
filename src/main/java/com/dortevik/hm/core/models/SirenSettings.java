/*
 * Pairs a siren device's info with its notification status string, and is used as the element type
 * of NotificationSettings' siren list. It is Gson-mapped and parcelable. The status stays raw
 * here, and NotificationSettings decodes it with Status.fromString.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Siren settings.
 */
public class SirenSettings implements Parcelable {

    /** Siren notification status. */
    @SerializedName("status")
    private String status;

    /** Device info. */
    @SerializedName("deviceInfo")
    private NotificationSettings.DeviceInfo deviceInfo;

    /** Default constructor. */
    public SirenSettings() {
        // New instances start with status "off" and an empty DeviceInfo, so neither field is null
        // unless it is later read as null from a Parcel.
        this.status = NotificationSettings.Status.OFF.getValue();
        this.deviceInfo = new NotificationSettings.DeviceInfo();
    }

    /** Get current siren notification status. */
    public String getStatus() {
        return this.status;
    }

    /** Set current siren notification status. */
    public void setStatus(final String value) {
        // The value is stored as given, with no check that it is "on", "off" or "undefined".
        this.status = value;
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // deviceInfo is written before status, the order in which the Parcel constructor reads
        // them.
        dest.writeParcelable(this.deviceInfo, flags);
        dest.writeString(this.status);
    }

    /**
     * Parcel constructor.
     *
     * @param in parcel
     */
    SirenSettings(final Parcel in) {
        this.deviceInfo = in.readParcelable(NotificationSettings.DeviceInfo.class.getClassLoader());
        this.status = in.readString();
    }

    /**
     * Parcelable creator.
     *
     * @hide
     */
    public static final Parcelable.Creator<SirenSettings> CREATOR = new Parcelable.Creator<SirenSettings>() {
        @Override
        public SirenSettings createFromParcel(final Parcel source) {
            return new SirenSettings(source);
        }

        @Override
        public SirenSettings[] newArray(final int size) {
            return new SirenSettings[size];
        }
    };

    /** Compare object identity. */
    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (this == o) {
            return true;
        } else if (o != null && getClass() == o.getClass()) {
            final SirenSettings that = (SirenSettings) o;
            // DeviceInfo does not override equals, so this compares DeviceInfo instances by
            // identity. Two settings with equal ids but separate DeviceInfo objects are therefore
            // unequal.
            if (this.deviceInfo != null ? !this.deviceInfo.equals(that.deviceInfo) : that.deviceInfo != null) {
                return false;
            } else {
                // Statuses match when both are null or both are equal strings.
                if (this.status != null) {
                    result = this.status.equals(that.status);
                } else if (that.status != null) {
                    result = false;
                }
                return result;
            }
        } else {
            return false;
        }
    }

    /**
     * Get instance hashcode.
     */
    @Override
    public int hashCode() {
        // Combines the DeviceInfo identity hash with the status hash, consistent with equals.
        final int i = this.deviceInfo != null ? this.deviceInfo.hashCode() : 0;
        return 31 * i + (this.status != null ? this.status.hashCode() : 0);
    }

    /**
     * Get string representation for current object.
     */
    @Override
    public String toString() {
        return "SirenSettings{" +
                "mDeviceInfo=" + this.deviceInfo +
                ", mSirenStatus='" + this.status + '\'' +
                '}';
    }
}
