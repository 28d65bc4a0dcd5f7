/*
 * Gson model of call forwarding entries plus a hub flag; the generated no-arg constructor leaves
 * an empty list when the key is absent.
 */
package com.dortevik.hm2.core.model

import com.google.gson.annotations.SerializedName

data class CallforwardingListModel @JvmOverloads constructor(
    @SerializedName("hub_device") var hubDevice: Boolean = false,
    @SerializedName("call_forwarding") var callForwarding: List<CallforwardingModel> = ArrayList())
