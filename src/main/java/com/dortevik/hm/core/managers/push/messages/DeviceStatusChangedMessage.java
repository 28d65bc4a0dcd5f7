/*
 * Push message that pairs a category chosen by the caller with the Device it concerns; toString
 * expands the device's identity and type and its battery, connection and sensor status for
 * logging.
 */
package com.dortevik.hm.core.managers.push.messages;

import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceStatus;

public class DeviceStatusChangedMessage extends PushMessage {

    private Device device;

    /**
     * The category comes in as a parameter, so one class can serve several device event
     * categories.
     */
    public DeviceStatusChangedMessage(String category, Device device) {
        super(category);
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public String toString() {

        // toString dereferences the device, its status, its type and each status enum, so all of
        // them must be non-null or a NullPointerException is thrown.
        DeviceStatus status = device.getStatus();

        String parentString = super.toString();

        return parentString + "\n" +
                "Device ID: " + device.getDeviceId() + "\n" +
                "Name: " + device.getDeviceName() + "\n" +
                "Model: " + device.getModel() + "\n" +
                "State: " + device.getState() + "\n" +
                "Type: " + device.getType().name() + "\n" +
                "Battery: " + status.getBatteryStatus().name() + "\n" +
                "Connection: " + status.getConnectionStatus().name() + "\n" +
                "Sensor: " + status.getSensorStatus().name();
    }
}
