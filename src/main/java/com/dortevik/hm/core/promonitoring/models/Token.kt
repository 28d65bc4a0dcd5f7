package com.dortevik.hm.core.promonitoring.models

import json.JsonFieldName

/**
 * Every field is nullable, so callers must null-check despite the defaults.
 */
data class Token(
    @JsonFieldName("token") val token: String? = EMPTY_STRING,
    @JsonFieldName("ready") val ready: Boolean? = false,
    @JsonFieldName("errorCode") val errorCode: Int? = 0,
    @JsonFieldName("errorMessage") val errorMessage: String? = EMPTY_STRING
)
