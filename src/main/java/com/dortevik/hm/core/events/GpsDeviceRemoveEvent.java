/*
 * Network event that holds a HashSet of GpsDevice entries, kept by reference as passed to the
 * constructor and returned as that same set.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.GpsDevice;

import java.util.HashSet;

public class GpsDeviceRemoveEvent extends BaseNetworkEvent {
    private HashSet<GpsDevice> devices;

    public GpsDeviceRemoveEvent(HashSet<GpsDevice> devices) {
        this.devices = devices;
    }

    public HashSet<GpsDevice> getDevices() {
        return this.devices;
    }
}
