/*
 * Network event that carries a single Device result, fixed at construction and read through
 * getDevice.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.Device;

public class DeviceInfoGetEvent extends BaseNetworkEvent {
    private Device device;

    public DeviceInfoGetEvent(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return this.device;
    }
}
