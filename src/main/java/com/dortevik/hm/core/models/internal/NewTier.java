/*
 * Gson-filled holder for one "newTierName" string, null if that key is missing from the JSON.
 */
package com.dortevik.hm.core.models.internal;

import com.google.gson.annotations.SerializedName;

public class NewTier {

    @SerializedName("newTierName")
    private String newTierName;

    public String getNewTierName() {
        return newTierName;
    }
}
