/*
 * Network event with a final deleted flag given at construction and read through isDeleted.
 */
package com.dortevik.hm.core.events;

public class ModesDeleteEvent extends BaseNetworkEvent {
    private final boolean deleted;

    public ModesDeleteEvent(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return this.deleted;
    }
}
