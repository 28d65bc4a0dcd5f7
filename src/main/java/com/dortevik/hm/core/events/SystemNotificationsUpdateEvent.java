/*
 * Carries a single enabled flag fixed in the constructor and read back as a primitive boolean
 * through getEnabled.
 */
package com.dortevik.hm.core.events;

/**
 * System notifications update event
 *
 */
public class SystemNotificationsUpdateEvent extends BaseNetworkEvent {

    private boolean enabled;

    public SystemNotificationsUpdateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
