/*
 * Wraps a single tamper-notification switch that Gson binds to the JSON key of the same name and
 * that can be copied or sent through a Parcel as one byte.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

public class TamperNotifications extends BaseModel implements Parcelable {

    @SerializedName("tamperNotifications")
    private boolean tamperNotifications;

    public TamperNotifications() {
    }

    /**
     * Copies the flag from the given instance, which must be non-null.
     */
    public TamperNotifications(TamperNotifications tamperNotifications) {
        this.setTamperNotifications(tamperNotifications.isTamperNotifications());
    }

    public boolean isTamperNotifications() {
        return tamperNotifications;
    }

    public void setTamperNotifications(boolean enabled) {
        this.tamperNotifications = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 for true and 0 for false; the Parcel constructor reads any nonzero byte as
        // true.
        dest.writeByte(tamperNotifications ? (byte) 1 : (byte) 0);
    }

    /**
     * Private, so outside code reaches it only through CREATOR.
     */
    private TamperNotifications(Parcel in) {
        this.tamperNotifications = in.readByte() != 0;
    }

    public static final Creator<TamperNotifications> CREATOR = new Creator<TamperNotifications>() {
        @Override
        public TamperNotifications createFromParcel(Parcel source) {
            return new TamperNotifications(source);
        }

        @Override
        public TamperNotifications[] newArray(int size) {
            return new TamperNotifications[size];
        }
    };
}
