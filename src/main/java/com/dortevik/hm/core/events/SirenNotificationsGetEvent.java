/*
 * Carries one SirenNotifications object supplied at construction; getSirenNotifications returns
 * that reference as is, so a null passed in reaches readers unchanged.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.SirenNotifications;

/**
 * Siren notifications get event
 */
public class SirenNotificationsGetEvent extends BaseNetworkEvent {
    private SirenNotifications sirenNotifications;

    public SirenNotificationsGetEvent(SirenNotifications sirenNotifications) {
        this.sirenNotifications = sirenNotifications;
    }

    public SirenNotifications getSirenNotifications() {
        return sirenNotifications;
    }
}
