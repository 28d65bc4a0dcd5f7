/*
 * Network event that holds NotificationSettings and a boolean, which the constructor takes after
 * the settings.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.NotificationSettings;

public class DeviceNotificationSettingsUpdateEvent extends BaseNetworkEvent {
    private boolean enabled;
    private NotificationSettings settings;

    public DeviceNotificationSettingsUpdateEvent(NotificationSettings settings, boolean enabled) {
        this.enabled = enabled;
        this.settings = settings;
    }

    public NotificationSettings getSettings() {
        return this.settings;
    }

    /**
     * Returns the enabled argument given to the constructor, exposed under the name isSuccess.
     */
    public boolean isSuccess() {
        return this.enabled;
    }
}
