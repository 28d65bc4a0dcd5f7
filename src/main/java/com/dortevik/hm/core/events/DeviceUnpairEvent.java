/*
 * Network event that carries a long device id, fixed at construction and read through getDeviceId.
 */
package com.dortevik.hm.core.events;

public class DeviceUnpairEvent extends BaseNetworkEvent {
    private long deviceId;

    public DeviceUnpairEvent(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getDeviceId() {
        return this.deviceId;
    }
}
