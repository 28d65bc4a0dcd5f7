/*
 * Network event that carries the Device tied to a rename, set in the constructor.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.Device;

public class DeviceRenameEvent extends BaseNetworkEvent {
    private Device device;

    public DeviceRenameEvent(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return this.device;
    }
}
