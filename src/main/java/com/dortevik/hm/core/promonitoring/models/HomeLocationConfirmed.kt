package com.dortevik.hm.core.promonitoring.models

import h7.c_2

data class HomeLocationConfirmed(
    @c_2("state") val state: String,
    @c_2("city") val city: String,
    @c_2("address") val address: String,
    @c_2("address2") val address2: String? = null,
    @c_2("streetName") val streetName: String,
    @c_2("streetNumber") val streetNumber: String,
    @c_2("zipcode") val zipcode: String,
    @c_2("zipplus4") val zipplus4: String? = null,
    @c_2("streetPreDirection") val streetPreDirection: String? = null,
    @c_2("streetPostDirection") val streetPostDirection: String? = null,
    @c_2("streetSuffix") val streetSuffix: String? = null,
    @c_2("latitude") val latitude: Float? = null,
    @c_2("longitude") val longitude: Float? = null,

    @c_2("township") val township: String? = null,
    @c_2("county") val county: String? = null,
    @c_2("suite") val suite: String? = null,
    @c_2("suiteName") val suiteName: String? = null,
    @c_2("suiteNumber") val suiteNumber: String? = null,

    @c_2("fdName") val fdName: String? = null,
    @c_2("fdPhone") val fdPhone: String? = null,
    @c_2("fdId") val fdId: String? = null,

    @c_2("pdName") val pdName: String? = null,
    @c_2("pdPhone") val pdPhone: String? = null,
    @c_2("pdId") val pdId: String? = null,

    @c_2("psapName") val psapName: String? = null,
    @c_2("psapPhone") val psapPhone: String? = null,
    @c_2("psapId") val psapId: String? = null,

    @c_2("mdName") val mdName: String? = null,
    @c_2("mdPhone") val mdPhone: String? = null,
    @c_2("mdId") val mdId: String? = null,
)
