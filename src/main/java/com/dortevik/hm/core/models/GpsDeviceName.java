package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a GPS device rename; the device id goes into the request path, only the name is sent.
 */
public class GpsDeviceName {

    private final transient String deviceId;

    @SerializedName("name")
    private final String name;

    public GpsDeviceName(String deviceId, String name) {
        this.deviceId = deviceId;
        this.name = name;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
