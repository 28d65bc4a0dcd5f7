/*
 * Request body with a pairingMode flag and an expectedTypeOfPairingSensor code, both serialized
 * under their own field names.
 */
package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

public class PairingRequest extends BaseModel {
    @SerializedName("pairingMode")
    private boolean pairingMode;

    @SerializedName("expectedTypeOfPairingSensor")
    private int expectedTypeOfPairingSensor;

    /**
     * The sensor code is passed through with no range check.
     */
    public PairingRequest(boolean pairingMode, int expectedTypeOfPairingSensor) {
        this.pairingMode = pairingMode;
        this.expectedTypeOfPairingSensor = expectedTypeOfPairingSensor;
    }
}
