/*
 * Holds a home address as Gson reads and writes it, each property tied to the JSON key named in
 * its @SerializedName annotation. Besides street, suite and locality parts and optional Float
 * coordinates, it carries a name, phone and id for each of the fd, pd, psap and md groups.
 */
package com.dortevik.hm.core.promonitoring.models

import com.google.gson.annotations.SerializedName

/**
 * State, city, address, streetName, streetNumber and zipcode are non-null parameters without
 * defaults, so Kotlin callers must supply them; every other property is nullable and defaults to
 * null. Since not every parameter has a default, Kotlin generates no no-argument constructor, so
 * Gson builds instances without running these defaults. Float latitude and longitude keep only
 * about seven significant digits.
 */
data class HomeLocationConfirmed(
    @SerializedName("state") val state: String,
    @SerializedName("city") val city: String,
    @SerializedName("address") val address: String,
    @SerializedName("address2") val address2: String? = null,
    @SerializedName("streetName") val streetName: String,
    @SerializedName("streetNumber") val streetNumber: String,
    @SerializedName("zipcode") val zipcode: String,
    @SerializedName("zipplus4") val zipplus4: String? = null,
    @SerializedName("streetPreDirection") val streetPreDirection: String? = null,
    @SerializedName("streetPostDirection") val streetPostDirection: String? = null,
    @SerializedName("streetSuffix") val streetSuffix: String? = null,
    @SerializedName("latitude") val latitude: Float? = null,
    @SerializedName("longitude") val longitude: Float? = null,

    @SerializedName("township") val township: String? = null,
    @SerializedName("county") val county: String? = null,
    @SerializedName("suite") val suite: String? = null,
    @SerializedName("suiteName") val suiteName: String? = null,
    @SerializedName("suiteNumber") val suiteNumber: String? = null,

    @SerializedName("fdName") val fdName: String? = null,
    @SerializedName("fdPhone") val fdPhone: String? = null,
    @SerializedName("fdId") val fdId: String? = null,

    @SerializedName("pdName") val pdName: String? = null,
    @SerializedName("pdPhone") val pdPhone: String? = null,
    @SerializedName("pdId") val pdId: String? = null,

    @SerializedName("psapName") val psapName: String? = null,
    @SerializedName("psapPhone") val psapPhone: String? = null,
    @SerializedName("psapId") val psapId: String? = null,

    @SerializedName("mdName") val mdName: String? = null,
    @SerializedName("mdPhone") val mdPhone: String? = null,
    @SerializedName("mdId") val mdId: String? = null,
)
