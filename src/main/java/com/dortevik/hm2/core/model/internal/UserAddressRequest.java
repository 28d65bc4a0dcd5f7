/*
 * Carries an address together with an integer status, which Gson writes under the JSON keys
 * "address" and "status"; equals, hashCode and toString all use both fields.
 */
package com.dortevik.hm2.core.model.internal;

import com.dortevik.hm2.core.model.UserAddress;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class UserAddressRequest {
    @SerializedName("address")
    private final UserAddress userAddress;
    /**
     * Has no getter, so outside this class the status is seen only through equals, hashCode and
     * toString.
     */
    @SerializedName("status")
    private final int status;

    public UserAddressRequest(UserAddress userAddress, int status) {
        Intrinsics.checkNotNullParameter(userAddress, "userAddress");
        this.userAddress = userAddress;
        this.status = status;
    }

    public final UserAddress getUserAddress() {
        return this.userAddress;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserAddressRequest)) {
            return false;
        }
        UserAddressRequest userAddressRequest = (UserAddressRequest) obj;
        if (!Intrinsics.areEqual(this.userAddress, userAddressRequest.userAddress)) {
            return false;
        }
        return this.status == userAddressRequest.status;
    }

    @Override
    public int hashCode() {
        // Matches equals: the address hash times 31 plus the status, so status 0 leaves just the
        // scaled address hash.
        return (this.userAddress.hashCode() * 31) + Integer.hashCode(this.status);
    }

    @Override
    public String toString() {
        UserAddress userAddress = this.userAddress;
        return "UserAddressRequest(userAddress=" + userAddress + ", status=" + this.status + ")";
    }
}
