/*
 * Network event that holds a list of GpsDevice entries, stored by reference as passed to the
 * constructor.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.GpsDevice;

import java.util.List;

public class GpsDevicesGetEvent extends BaseNetworkEvent {
    private List<GpsDevice> devices;

    public GpsDevicesGetEvent(List<GpsDevice> devices) {
        this.devices = devices;
    }

    public List<GpsDevice> getDevices() {
        return this.devices;
    }
}
