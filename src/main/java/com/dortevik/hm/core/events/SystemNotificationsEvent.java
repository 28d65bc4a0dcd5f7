/*
 * Carries one SystemNotifications object set at construction and read through
 * getSystemNotifications; unlike SystemNotificationsUpdateEvent, which holds only a boolean, it
 * carries the whole object.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.SystemNotifications;

/**
 * System notifications event
 *
 */
public class SystemNotificationsEvent extends BaseNetworkEvent {

    private SystemNotifications systemNotifications;

    public SystemNotificationsEvent(SystemNotifications systemNotifications) {
        this.systemNotifications = systemNotifications;
    }

    public SystemNotifications getSystemNotifications() {
        return systemNotifications;
    }
}
