package com.dortevik.hm.core.promonitoring.models

import h7.c_2

/**
 * Model of distress
 */
data class Distress(
        @c_2(value = "mobileName")
        val mobileName: String = ""
)
