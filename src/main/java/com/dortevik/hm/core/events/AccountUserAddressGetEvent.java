/*
 * Network event that wraps a UserAddress result; the address is set only in the constructor and
 * has no setter.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm2.core.model.UserAddress;

public class AccountUserAddressGetEvent extends BaseNetworkEvent {
    private UserAddress userAddress;

    public AccountUserAddressGetEvent(UserAddress userAddress) {
        this.userAddress = userAddress;
    }

    public UserAddress getUserAddress() {
        return this.userAddress;
    }
}
