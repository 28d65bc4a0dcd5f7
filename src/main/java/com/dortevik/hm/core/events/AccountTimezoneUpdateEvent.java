package com.dortevik.hm.core.events;

/**
 * Network Event describing successful Account Timezone update request
 */
public class AccountTimezoneUpdateEvent extends BaseNetworkEvent {

    /**
     * Carries the timezone the update request was made with, stored unchanged.
     */
    private String timezone;

    public AccountTimezoneUpdateEvent(String timezone) {
        this.timezone = timezone;
    }

    public String getTimezone() {
        return timezone;
    }
}
