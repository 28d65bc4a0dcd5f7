package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.models.Device;

import h7.c_2;

/**
 * Wraps a Device under the "device" key.
 */
public class DeviceRegistrationRequest {
    @c_2("device")
    private Device device;

    public DeviceRegistrationRequest(Device device) {
        this.device = device;
    }
}
