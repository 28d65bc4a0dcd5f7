/*
 * Network event that carries a CanAddDevice result, set once by the constructor and read through
 * getDevice.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.CanAddDevice;

public class CanAddSensorEvent extends BaseNetworkEvent {
    private CanAddDevice device;

    public CanAddSensorEvent(CanAddDevice device) {
        this.device = device;
    }

    public CanAddDevice getDevice() {
        return this.device;
    }
}
