/*
 * Request body carrying one phone number under the JSON key "phone_number", stored exactly as
 * passed to the constructor.
 */
package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

public class EmergencyCallRequest extends BaseModel {
    @SerializedName("phone_number")
    private String phoneNumber;

    public EmergencyCallRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
