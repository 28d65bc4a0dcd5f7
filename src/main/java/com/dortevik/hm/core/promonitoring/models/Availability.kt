package com.dortevik.hm.core.promonitoring.models

import com.google.gson.annotations.SerializedName

/**
 * Model of availability
 */
data class Availability(
        @SerializedName(value = "region")
        val region: String = "",
        @SerializedName(value = "availability")
        val availability: Boolean = false
)
