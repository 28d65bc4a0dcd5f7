package com.dortevik.hm.core.promonitoring.models

import h7.c_2

/**
 * Model of availability
 */
data class Availability(
        @c_2(value = "region")
        val region: String = "",
        @c_2(value = "availability")
        val availability: Boolean = false
)
