/*
 * Request body sending the given PIN string under the JSON key "pin", unchanged and unchecked.
 */
package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

public class PinCodeRequest extends BaseModel {
    @SerializedName("pin")
    private String pin;

    public PinCodeRequest(String pin) {
        this.pin = pin;
    }
}
