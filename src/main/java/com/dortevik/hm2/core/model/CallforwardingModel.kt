/*
 * Mutable Gson model of one call forwarding entry: a set of boolean flags plus number, mode and
 * state strings.
 */
package com.dortevik.hm2.core.model

import com.google.gson.annotations.SerializedName

/**
 * nestState maps to the JSON key "nest_follow_me_state"; the strings are stored as given, with no
 * checking here.
 */
data class CallforwardingModel @JvmOverloads constructor(
    @SerializedName("external_number") var externalNumber: String = "",
    @SerializedName("ring_external") var ringExternal: Boolean = false,
    @SerializedName("external_prompt") var externalPrompt: Boolean = false,
    @SerializedName("ring_app") var ringApp: Boolean = false,
    @SerializedName("ring_local") var ringLocal: Boolean = false,
    @SerializedName("did") var did: String = "",
    @SerializedName("ring_netoutage") var ringNetoutage: Boolean = false,
    @SerializedName("mode") var mode: String = "",
    @SerializedName("nest_follow_me_state") var nestState: String = ""
)
