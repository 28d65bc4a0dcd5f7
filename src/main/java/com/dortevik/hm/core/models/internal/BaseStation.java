/*
 * Read-only Gson model of one base station: its id, name, raw device list, online flag and two
 * separate device counts from distinct JSON keys, with only the id exposed. equals compares all
 * six fields, using Intrinsics.areEqual for the reference fields so two nulls count as equal.
 */
package com.dortevik.hm.core.models.internal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BaseStation {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("devices")
    private List<Object> devices;

    @SerializedName("online")
    private boolean online;

    @SerializedName("count_registered_devices")
    private int countRegisteredDevices;

    @SerializedName("devices_count")
    private int devicesCount;

    public final String getId() { return id; }

    /**
     * Labels the online field as isOnline and prints the device list through its own toString.
     */
    @Override
    public String toString() {
        return "BaseStation(id=" + this.id + ", name=" + this.name + ", devices=" + this.devices + ", isOnline=" + this.online + ", countRegisteredDevices=" + this.countRegisteredDevices + ", devicesCount=" + this.devicesCount + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        else if (!(other instanceof BaseStation)) return false;
        BaseStation station = (BaseStation) other;
        if (!Intrinsics.areEqual(this.id, station.id)) return false;
        else if (!Intrinsics.areEqual(this.name, station.name)) return false;
        else if (!Intrinsics.areEqual(this.devices, station.devices)) return false;
        else if (this.online != station.online) return false;
        else if (this.countRegisteredDevices != station.countRegisteredDevices) return false;
        else return this.devicesCount == station.devicesCount;
    }

    /**
     * Standard 31-multiplier fold in field order; it calls hashCode on id, name and devices
     * directly, so all three must be non-null, and Boolean.hashCode adds 1231 for online true or
     * 1237 for false.
     */
    @Override
    public int hashCode() {
        int result = this.id.hashCode();
        result = 31 * result + this.name.hashCode();
        result = 31 * result + this.devices.hashCode();
        result = 31 * result + Boolean.hashCode(this.online);
        result = 31 * result + Integer.hashCode(this.countRegisteredDevices);
        result = 31 * result + Integer.hashCode(this.devicesCount);
        return result;
    }
}
