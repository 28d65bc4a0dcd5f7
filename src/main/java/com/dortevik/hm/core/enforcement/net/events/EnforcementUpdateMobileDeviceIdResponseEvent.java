/*
 * Reports a device-id update response; updated stays false until setUpdated is called.
 */
package com.dortevik.hm.core.enforcement.net.events;

public class EnforcementUpdateMobileDeviceIdResponseEvent extends EnforcementResponseEvent {
    private boolean updated;

    public final boolean isUpdated() {
        return updated;
    }

    public final void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
