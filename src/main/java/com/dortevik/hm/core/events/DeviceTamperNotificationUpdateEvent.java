/*
 * Network event that carries the TamperNotifications tied to an update; the constructor takes the
 * notifications first and the enabled boolean second.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.TamperNotifications;

public class DeviceTamperNotificationUpdateEvent extends BaseNetworkEvent {
    private boolean enabled;
    private TamperNotifications notifications;

    public DeviceTamperNotificationUpdateEvent(TamperNotifications notifications, boolean enabled) {
        this.notifications = notifications;
        this.enabled = enabled;
    }

    public TamperNotifications getNotifications() {
        return this.notifications;
    }
}
