package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import h7.c_2;

/**
 * Both values are fixed at construction. The int is sent as is under
 * "expectedTypeOfPairingSensor", with no range check here.
 */
public class PairingRequest extends BaseModel {
    @c_2("pairingMode")
    private boolean pairingMode;

    @c_2("expectedTypeOfPairingSensor")
    private int expectedTypeOfPairingSensor;

    public PairingRequest(boolean pairingMode, int expectedTypeOfPairingSensor) {
        this.pairingMode = pairingMode;
        this.expectedTypeOfPairingSensor = expectedTypeOfPairingSensor;
    }
}
