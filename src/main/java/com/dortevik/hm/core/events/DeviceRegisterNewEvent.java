/*
 * Network event that carries the Device tied to a new registration, set only in the constructor.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.Device;

public class DeviceRegisterNewEvent extends BaseNetworkEvent {
    private Device device;

    public DeviceRegisterNewEvent(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return this.device;
    }
}
