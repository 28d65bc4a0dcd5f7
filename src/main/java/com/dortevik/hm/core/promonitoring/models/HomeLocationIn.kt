/*
 * Holds a home address as Gson binds it to the JSON keys named in each @SerializedName annotation.
 */
package com.dortevik.hm.core.promonitoring.models

import com.google.gson.annotations.SerializedName

/**
 * Only state, city, address and zipcode are required here; streetName and streetNumber are
 * optional, unlike in HomeLocationConfirmed, and any nullable property a Kotlin caller omits
 * defaults to null.
 */
data class HomeLocationIn(
    @SerializedName("state") val state: String,
    @SerializedName("city") val city: String,
    @SerializedName("address") val address: String,
    @SerializedName("address2") val address2: String? = null,
    @SerializedName("zipcode") val zipcode: String,
    @SerializedName("township") val township: String? = null,
    @SerializedName("county") val county: String? = null,
    @SerializedName("latitude") val latitude: Float? = null,
    @SerializedName("longitude") val longitude: Float? = null,
    @SerializedName("suite") val suite: String? = null,
    @SerializedName("streetPostDirection") val streetPostDirection: String? = null,
    @SerializedName("streetPreDirection") val streetPreDirection: String? = null,
    @SerializedName("streetSuffix") val streetSuffix: String? = null,
    @SerializedName("streetName") val streetName: String? = null,
    @SerializedName("streetNumber") val streetNumber: String? = null,
)
