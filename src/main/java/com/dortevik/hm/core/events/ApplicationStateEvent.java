/*
 * Carries one enabled flag fixed at construction, without the code and message of the network
 * events.
 */
package com.dortevik.hm.core.events;

public class ApplicationStateEvent {
    private boolean enabled;

    public ApplicationStateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
