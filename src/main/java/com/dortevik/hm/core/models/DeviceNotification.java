/*
 * Wraps a list of NotificationSettings that Gson reads and writes under the JSON key
 * "deviceNotification" and that moves between Android components as a Parcelable holding only that
 * list.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeviceNotification extends BaseModel implements Parcelable {
    @SerializedName("deviceNotification")
    private List<NotificationSettings> notificationSettings;

    public DeviceNotification(List<NotificationSettings> notificationSettings) {
        this.notificationSettings = notificationSettings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(notificationSettings);
    }

    /**
     * readList appends into an existing list, so one is created first; the NotificationSettings
     * class loader lets the elements be resolved.
     */
    private DeviceNotification(Parcel parcel) {
        notificationSettings = new ArrayList<>();
        parcel.readList(notificationSettings, NotificationSettings.class.getClassLoader());
    }

    public static final Creator<DeviceNotification> CREATOR = new Creator<DeviceNotification>() {
        @Override
        public DeviceNotification createFromParcel(Parcel in) {
            return new DeviceNotification(in);
        }

        @Override
        public DeviceNotification[] newArray(int size) {
            return new DeviceNotification[size];
        }
    };
}
