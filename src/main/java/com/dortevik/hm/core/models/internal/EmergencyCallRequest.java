package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import h7.c_2;

/**
 * Request body with the number sent under "phone_number".
 */
public class EmergencyCallRequest extends BaseModel {
    @c_2("phone_number")
    private String phoneNumber;

    public EmergencyCallRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
