package com.dortevik.hm.core.promonitoring.models

import h7.c_2

data class HomeLocationIn(
    @c_2("state") val state: String,
    @c_2("city") val city: String,
    @c_2("address") val address: String,
    @c_2("address2") val address2: String? = null,
    @c_2("zipcode") val zipcode: String,
    @c_2("township") val township: String? = null,
    @c_2("county") val county: String? = null,
    @c_2("latitude") val latitude: Float? = null,
    @c_2("longitude") val longitude: Float? = null,
    @c_2("suite") val suite: String? = null,
    @c_2("streetPostDirection") val streetPostDirection: String? = null,
    @c_2("streetPreDirection") val streetPreDirection: String? = null,
    @c_2("streetSuffix") val streetSuffix: String? = null,
    @c_2("streetName") val streetName: String? = null,
    @c_2("streetNumber") val streetNumber: String? = null,
)
