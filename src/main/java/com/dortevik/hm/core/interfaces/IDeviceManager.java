/*
 * Contract for the device list and for per-device actions addressed by a long device id: select,
 * rename, update, delete, reboot, and notification and tamper settings. listDevices answers
 * through an HMEventListener callback, while getDevices and hasDevices read the held list.
 * Dashboard containers are stored and read back through a setter and getter pair.
 */
package com.dortevik.hm.core.interfaces;

import com.dortevik.hm.core.events.DarwinSource;
import com.dortevik.hm.core.events.DeviceListGetEvent;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceNotification;
import com.dortevik.hm.core.models.NotificationSettings;
import com.dortevik.hm.core.models.TamperNotifications;
import com.dortevik.hm.ui.dashboard.Container;
import com.dortevik.hm.utils.HMEventListener;

import java.util.List;

public interface IDeviceManager {

    void selectDevice(long deviceId);

    /**
     * The result comes to the handler as a DeviceListGetEvent, not as a return value.
     */
    void listDevices(HMEventListener<DeviceListGetEvent> handler);

    List<Device> getDevices();

    void clearDevices();

    boolean hasDevices();

    void deleteDevice(long deviceId);

    void updateDevice(Device device);

    void renameDevice(long deviceId, String name);

    void updateNotificationSettings(long deviceId, NotificationSettings notificationSettings);

    void setTamperNotifications(long deviceId, TamperNotifications tamperNotifications);

    void rebootDevice(long deviceId);

    void loadNotificationSettings(long deviceId);

    void setContainers(List<Container> containers);

    List<Container> getContainers();

    /**
     * Takes one flag for all devices rather than a device id.
     */
    void setDevicesEnabled(boolean enabled);

    void sendDeviceNotification(long deviceId, DeviceNotification deviceNotification);

    /**
     * Settings here are per device and per mode, unlike updateNotificationSettings, which takes only
     * a device id.
     */
    void updateDeviceNotificationSettings(long deviceId, long modeId, NotificationSettings notificationSettings);

    void setDarwinSource(DarwinSource darwinSource);

    /**
     * One page of the device's event log, between the two timestamps, posted as a
     * DeviceLogsGetEvent.
     */
    void getDeviceLogs(long deviceId, long startTimestamp, long endTimestamp, int limit);

}
