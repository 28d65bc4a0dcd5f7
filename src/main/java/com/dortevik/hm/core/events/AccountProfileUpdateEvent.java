/*
 * Network event that holds the Profile tied to a profile update, with its status in the inherited
 * code and message.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm2.core.model.Profile;

public class AccountProfileUpdateEvent extends BaseNetworkEvent {
    private Profile profile;

    public AccountProfileUpdateEvent(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return this.profile;
    }
}
