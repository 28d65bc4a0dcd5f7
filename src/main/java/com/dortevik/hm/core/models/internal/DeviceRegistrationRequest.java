/*
 * Wraps a Device under the JSON key "device" for serialization; the reference is stored as given.
 */
package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.models.Device;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistrationRequest {
    @SerializedName("device")
    private Device device;

    public DeviceRegistrationRequest(Device device) {
        this.device = device;
    }
}
