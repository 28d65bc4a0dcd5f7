/*
 * Gson-filled holder for one "udid" string, which stays null when the key is absent.
 */
package com.dortevik.hm.core.models.internal;

import com.google.gson.annotations.SerializedName;

public class MobileUdid {
    @SerializedName("udid")
    private String udid;

    public String getUdid() {
        return udid;
    }
}
