package com.dortevik.hm.core.promonitoring.models

import json.JsonFieldName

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
    @JsonFieldName("state") val state: String,
    @JsonFieldName("city") val city: String,
    @JsonFieldName("address") val address: String,
    @JsonFieldName("address2") val address2: String? = null,
    @JsonFieldName("zipcode") val zipcode: String,
    @JsonFieldName("zipplus4") val zipplus4: String? = null,
    @JsonFieldName("township") val township: String? = null,
    @JsonFieldName("county") val county: String? = null,
    @JsonFieldName("latitude") val latitude: Float? = null,
    @JsonFieldName("longitude") val longitude: Float? = null,
    @JsonFieldName("suite") val suite: String? = null,
    @JsonFieldName("streetPostDirection") val streetPostDirection: String? = null,
    @JsonFieldName("streetPreDirection") val streetPreDirection: String? = null,
    @JsonFieldName("streetSuffix") val streetSuffix: String? = null,
    @JsonFieldName("streetName") val streetName: String? = null,
    @JsonFieldName("streetNumber") val streetNumber: String? = null,
    @JsonFieldName("addressDisplay") val addressDisplay: String? = null,
    @JsonFieldName("verified") val verified: Boolean
)
