/*
 * Network event that wraps the UserAddress tied to an address update, with its status in the
 * inherited code and message fields.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm2.core.model.UserAddress;

public class AccountUserAddressUpdateEvent extends BaseNetworkEvent {
    private UserAddress userAddress;

    public AccountUserAddressUpdateEvent(UserAddress userAddress) {
        this.userAddress = userAddress;
    }

    public UserAddress getUserAddress() {
        return this.userAddress;
    }
}
