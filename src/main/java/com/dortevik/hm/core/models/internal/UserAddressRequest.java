package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;
import com.dortevik.hm2.core.model.UserAddress;

import h7.c_2;

/**
 * Only address is set here, so status keeps its default of 0.
 */
public class UserAddressRequest extends BaseModel {
    @c_2("address")
    private UserAddress address;

    @c_2("status")
    private int status;

    public UserAddressRequest(UserAddress address) {
        this.address = address;
    }

    public UserAddress getAddress() {
        return address;
    }
}
