package com.dortevik.hm.core.enforcement.models;

import com.google.gson.annotations.SerializedName;

/**
 * An offer of an upgrade option, sent back as is to buy it.
 */
public final class Offer {

    @SerializedName("id")
    private String id;

    @SerializedName("displayName")
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }
}
