/*
 * Network event that carries TamperNotifications as its result, stored by the constructor and read
 * through getNotifications beside the inherited code and message.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.TamperNotifications;

public class DeviceTamperNotificationEvent extends BaseNetworkEvent {
    private TamperNotifications notifications;

    public DeviceTamperNotificationEvent(TamperNotifications notifications) {
        this.notifications = notifications;
    }

    public TamperNotifications getNotifications() {
        return this.notifications;
    }
}
