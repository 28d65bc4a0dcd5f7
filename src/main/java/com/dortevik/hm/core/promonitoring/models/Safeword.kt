/*
 * Wraps a nullable safe word read from the JSON key safeword.
 */
package com.dortevik.hm.core.promonitoring.models

import com.google.gson.annotations.SerializedName

data class Safeword(
    @SerializedName("safeword") val safeword: String? = EMPTY_STRING
)
