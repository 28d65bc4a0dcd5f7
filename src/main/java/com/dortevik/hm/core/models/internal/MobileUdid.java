package com.dortevik.hm.core.models.internal;

import h7.c_2;

/**
 * Holds the "udid" value read from a response.
 */
public class MobileUdid {
    @c_2("udid")
    private String udid;

    public String getUdid() {
        return udid;
    }
}
