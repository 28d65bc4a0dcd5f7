package com.dortevik.hm.ui.device;

import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.VideoListEntry;

/**
 * Adds video device callbacks on top of the general device details listener.
 */
public interface VideoDeviceDetailsListener extends DeviceDetailsListener {

    void onDeviceChanged(Device device);

    /**
     * Passes the device after its data has been updated.
     */
    void onDeviceUpdated(Device device);

    /**
     * Passes the device whose video screen has been opened.
     */
    void onDeviceOpened(Device device);

    /**
     * Passes the setting's button, its new value, and the title and text for a dialog.
     */
    void onVideoSettingsChanged(String button, long value, String title, String dialogText);

    void onVideoEntrySelected(VideoListEntry entry);
}
