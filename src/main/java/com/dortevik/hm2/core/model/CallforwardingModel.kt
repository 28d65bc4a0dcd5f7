package com.dortevik.hm2.core.model

import h7.c_2

/**
 * Every field has a default, so missing keys fall back to empty strings or false.
 */
data class CallforwardingModel @JvmOverloads constructor(
    @c_2("external_number") var externalNumber: String = "",
    @c_2("ring_external") var ringExternal: Boolean = false,
    @c_2("external_prompt") var externalPrompt: Boolean = false,
    @c_2("ring_app") var ringApp: Boolean = false,
    @c_2("ring_local") var ringLocal: Boolean = false,
    @c_2("did") var did: String = "",
    @c_2("ring_netoutage") var ringNetoutage: Boolean = false,
    @c_2("mode") var mode: String = "",
    @c_2("nest_follow_me_state") var nestState: String = ""
)
