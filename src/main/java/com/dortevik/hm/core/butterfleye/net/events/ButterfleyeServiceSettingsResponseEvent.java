/*
 * Response event carrying an optional Integer value for a service-settings result. The no-argument
 * constructor leaves that value null, so readers must handle null.
 */
package com.dortevik.hm.core.butterfleye.net.events;

public final class ButterfleyeServiceSettingsResponseEvent extends ButterfleyeResponseEvent {
    private final Integer value;

    public final Integer getValue() {
        return this.value;
    }

    public ButterfleyeServiceSettingsResponseEvent() {
        this(null);
    }

    public ButterfleyeServiceSettingsResponseEvent(Integer value) {
        super();
        this.value = value;
    }
}
