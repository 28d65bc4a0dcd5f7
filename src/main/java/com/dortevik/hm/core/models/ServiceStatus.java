package com.dortevik.hm.core.models;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import h7.c_2;

/**
 * Plain JSON model. Unlike the neighbouring models, it is not Parcelable.
 */
public class ServiceStatus extends BaseModel {

    /** Nest status. */
    @c_2("nest")
    private boolean nest;

    /** Promonitoring status. */
    @c_2("promonitoring")
    private boolean promonitoring;

    /** Get nest. */
    public boolean getNest() {
        return this.nest;
    }

}
