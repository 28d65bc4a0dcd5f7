/*
 * Callbacks the new-device fragments use to reach their host: loaded modes, stored siren or device
 * notification choices, device type changes, and progress and error state.
 */
package com.dortevik.hm.ui.device;

import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceNotification;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.SirenNotifications;

import java.util.List;

public interface OnDeviceChangeListener {
    void onModesLoaded(List<Mode> modes);
    void setSirenNotifications(SirenNotifications settings);
    void setDeviceNotification(DeviceNotification notification);
    void onDeviceChanged(Device device);
    void showProgress();
    void onError(String error);
}
