/*
 * Wraps one timezone string that Gson maps to the "time_zone" key, set only through the
 * constructor.
 */
package com.dortevik.hm.core.models.internal;

import com.google.gson.annotations.SerializedName;

import com.dortevik.hm.core.managers.net.models.BaseModel;

/**
 * Internal only model to handle Timezone info
 */
public class TimezoneModel extends BaseModel {

    public TimezoneModel(String timezone) {
        this.timezone = timezone;
    }

    @SerializedName("time_zone")
    private String timezone;

    public String getTimezone() {
        return timezone;
    }
}
