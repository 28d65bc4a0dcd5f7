package com.dortevik.hm.core.promonitoring.models

import json.JsonFieldName

/**
 * Nullable despite the empty default, so callers must handle null.
 */
data class Safeword(
    @JsonFieldName("safeword") val safeword: String? = EMPTY_STRING
)
