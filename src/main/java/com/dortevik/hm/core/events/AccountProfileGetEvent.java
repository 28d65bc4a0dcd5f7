/*
 * Network event that holds a Profile result, fixed at construction beside the inherited code and
 * message.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm2.core.model.Profile;

public class AccountProfileGetEvent extends BaseNetworkEvent {
    private Profile profile;

    public AccountProfileGetEvent(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return this.profile;
    }
}
