/*
 * Request body wrapping a UserAddress under "address"; status is never assigned here, so it
 * serializes as 0 unless set by deserialization.
 */
package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;
import com.dortevik.hm2.core.model.UserAddress;

import com.google.gson.annotations.SerializedName;

public class UserAddressRequest extends BaseModel {
    @SerializedName("address")
    private UserAddress address;

    @SerializedName("status")
    private int status;

    public UserAddressRequest(UserAddress address) {
        this.address = address;
    }

    public UserAddress getAddress() {
        return address;
    }
}
