/*
 * Holds nest and promonitoring service flags that Gson reads from JSON, with a getter for the nest
 * flag.
 */
package com.dortevik.hm.core.models;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

public class ServiceStatus extends BaseModel {

    /** Nest status. */
    @SerializedName("nest")
    private boolean nest;

    /** Promonitoring status. */
    @SerializedName("promonitoring")
    private boolean promonitoring;

    /** Get nest. */
    public boolean getNest() {
        return this.nest;
    }

}
