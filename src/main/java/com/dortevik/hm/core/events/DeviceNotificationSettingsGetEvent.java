/*
 * Network event that carries the NotificationSettings result of a settings read, set once by the
 * constructor.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.NotificationSettings;

public class DeviceNotificationSettingsGetEvent extends BaseNetworkEvent {
    private NotificationSettings settings;

    public DeviceNotificationSettingsGetEvent(NotificationSettings settings) {
        this.settings = settings;
    }

    public NotificationSettings getSettings() {
        return this.settings;
    }
}
