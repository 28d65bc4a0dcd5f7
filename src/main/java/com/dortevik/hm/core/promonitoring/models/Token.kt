/*
 * Token reply read by Gson: token text, ready flag, error code and error message, each nullable
 * despite having a default.
 */
package com.dortevik.hm.core.promonitoring.models

import com.google.gson.annotations.SerializedName

data class Token(
    @SerializedName("token") val token: String? = EMPTY_STRING,
    @SerializedName("ready") val ready: Boolean? = false,
    @SerializedName("errorCode") val errorCode: Int? = 0,
    @SerializedName("errorMessage") val errorMessage: String? = EMPTY_STRING
)
