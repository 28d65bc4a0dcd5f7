package com.dortevik.hm.core.promonitoring.models

import com.google.gson.annotations.SerializedName

/**
 * Home Location Parameters class
 *
 * @property address - Physical address of home
 * @property address2 - Additional address info (if any)
 * @property city - City name of the address
 * @property state - State name of the address
 * @property zipcode - Zip code of the address
 * @property zipplus4 - zip4 code if any
 * @property township - township if any
 * @property county - County if any
 * @property latitude - Latitude coordinate of the address
 * @property longitude - Longitude coordinate of the address
 * @property suite - Suite number
 * @property streetPostDirection - Street post directional
 * @property streetPreDirection - Street pre directional
 * @property streetSuffix - Street suffix of the address
 * @property streetName - name of street
 * @property streetNumber - number of the street
 * @property addressDisplay - Address as displayed
 * @property verified - Boolean for validity of the address
 */
data class HomeLocationOut(
    @SerializedName("state") val state: String,
    @SerializedName("city") val city: String,
    @SerializedName("address") val address: String,
    @SerializedName("address2") val address2: String? = null,
    @SerializedName("zipcode") val zipcode: String,
    @SerializedName("zipplus4") val zipplus4: String? = null,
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
    @SerializedName("addressDisplay") val addressDisplay: String? = null,
    @SerializedName("verified") val verified: Boolean
)
