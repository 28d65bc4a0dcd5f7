/*
 * Holds one boolean flag passed to the constructor; getEnabled returns it, and no method here
 * changes it later.
 */
package com.dortevik.hm.core.events;

/**
 * Telo notification contact add event
 */
public class TeloNotificationContactAddEvent extends BaseNetworkEvent {

    private boolean enabled;

    public TeloNotificationContactAddEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
