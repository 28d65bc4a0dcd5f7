/*
 * Wraps a Token found under the JSON key tokenDTO, null when absent.
 */
package com.dortevik.hm.core.promonitoring.models

import com.google.gson.annotations.SerializedName

data class TokenDTO(
    @SerializedName("tokenDTO") val token: Token? = null
)
