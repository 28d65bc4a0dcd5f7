package com.dortevik.hm.core.events;

/**
 * Network Event describing successful Account Timezone get request
 */
public class AccountTimezoneGetEvent extends BaseNetworkEvent {

    /**
     * Holds the timezone string exactly as passed in; no parsing or validation happens here.
     */
    private String timezone;

    public AccountTimezoneGetEvent(String timezone) {
        this.timezone = timezone;
    }

    public String getTimezone() {
        return timezone;
    }
}
