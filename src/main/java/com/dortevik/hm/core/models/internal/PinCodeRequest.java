package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import h7.c_2;

/**
 * Sends the given pin under "pin" unchanged.
 */
public class PinCodeRequest extends BaseModel {
    @c_2("pin")
    private String pin;

    public PinCodeRequest(String pin) {
        this.pin = pin;
    }
}
