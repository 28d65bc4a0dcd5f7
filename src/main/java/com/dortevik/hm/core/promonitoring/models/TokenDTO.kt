package com.dortevik.hm.core.promonitoring.models

import json.JsonFieldName

/**
 * Maps the JSON key "tokenDTO" to token, which stays null when absent.
 */
data class TokenDTO(
    @JsonFieldName("tokenDTO") val token: Token? = null
)
