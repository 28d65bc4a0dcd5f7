/*
 * Callbacks the host activity must provide for the device details screen's navigation rows.
 */
package com.dortevik.hm.ui.device;

import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.ui.settings.NotificationRecepientsListener;

public interface DeviceDetailsListener extends NotificationRecepientsListener
{
    void openNotifications(Device device);
    void openLog(Device device);
    void openPinSettings();
}
