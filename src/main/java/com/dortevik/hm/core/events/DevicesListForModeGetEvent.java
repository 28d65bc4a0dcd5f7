/*
 * Network event that pairs a Device list with SirenNotifications. The constructor stores both
 * without copying, so later changes the caller makes to the list show through getDevices.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.SirenNotifications;

import java.util.List;

public class DevicesListForModeGetEvent extends BaseNetworkEvent {
    private List<Device> devices;
    private SirenNotifications sirenNotifications;

    public DevicesListForModeGetEvent(List<Device> devices, SirenNotifications sirenNotifications) {
        this.devices = devices;
        this.sirenNotifications = sirenNotifications;
    }

    public List<Device> getDevices() {
        return this.devices;
    }

    public SirenNotifications getSirenNotifications() {
        return this.sirenNotifications;
    }
}
