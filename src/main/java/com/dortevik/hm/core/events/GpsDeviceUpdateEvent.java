/*
 * Network event that carries one GpsDevice, set in the constructor and read through getDevice.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.GpsDevice;

public class GpsDeviceUpdateEvent extends BaseNetworkEvent {
    private GpsDevice device;

    public GpsDeviceUpdateEvent(GpsDevice device) {
        this.device = device;
    }

    public GpsDevice getDevice() {
        return this.device;
    }
}
