/*
 * Carries one UserServiceUpgrade object supplied at construction; getUserServiceUpgrade returns
 * that same reference, and no method here replaces or validates it.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.UserServiceUpgrade;

/**
 * User service upgrade event
 *
 */
public class UserServiceUpgradeEvent extends BaseNetworkEvent {

    private UserServiceUpgrade userServiceUpgrade;

    public UserServiceUpgradeEvent(UserServiceUpgrade userServiceUpgrade) {
        this.userServiceUpgrade = userServiceUpgrade;
    }

    public UserServiceUpgrade getUserServiceUpgrade() {
        return userServiceUpgrade;
    }
}
