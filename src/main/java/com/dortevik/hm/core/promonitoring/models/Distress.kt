package com.dortevik.hm.core.promonitoring.models

import com.google.gson.annotations.SerializedName

/**
 * Model of distress
 */
data class Distress(
        @SerializedName(value = "mobileName")
        val mobileName: String = ""
)
