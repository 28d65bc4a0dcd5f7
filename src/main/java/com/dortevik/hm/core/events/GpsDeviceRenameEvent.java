/*
 * Network event that stores one GpsDevice given at construction, alongside the inherited code and
 * message.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.GpsDevice;

public class GpsDeviceRenameEvent extends BaseNetworkEvent {
    private GpsDevice device;

    public GpsDeviceRenameEvent(GpsDevice device) {
        this.device = device;
    }
}
