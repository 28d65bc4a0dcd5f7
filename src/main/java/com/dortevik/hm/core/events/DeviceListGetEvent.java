/*
 * Network event that carries a list of Device objects; the constructor stores the list reference
 * as passed and does not copy it.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.Device;

import java.util.List;

public class DeviceListGetEvent extends BaseNetworkEvent {
    private List<Device> devices;

    public DeviceListGetEvent(List<Device> devices) {
        this.devices = devices;
    }

    public List<Device> getDevices() {
        return this.devices;
    }
}
