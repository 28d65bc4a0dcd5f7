/*
 * Stores one SirenNotifications from the constructor and returns it through getSirenNotifications;
 * its field and accessor match SirenNotificationsGetEvent, so only the class type differs.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.SirenNotifications;

/**
 * Siren notifications set event
 */
public class SirenNotificationsSetEvent extends BaseNetworkEvent {
    private SirenNotifications sirenNotifications;

    public SirenNotificationsSetEvent(SirenNotifications sirenNotifications) {
        this.sirenNotifications = sirenNotifications;
    }

    public SirenNotifications getSirenNotifications() {
        return sirenNotifications;
    }
}
