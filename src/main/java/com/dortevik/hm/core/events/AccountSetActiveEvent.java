/*
 * Network event with an active flag that stays false until setActive is called.
 */
package com.dortevik.hm.core.events;

public class AccountSetActiveEvent extends BaseNetworkEvent {
    private boolean active;

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
