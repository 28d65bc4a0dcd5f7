package com.dortevik.hm2.core.model

import h7.c_2

/**
 * hubDevice defaults to false and callForwarding defaults to an empty list when keys are absent.
 */
data class CallforwardingListModel @JvmOverloads constructor(
    @c_2("hub_device") var hubDevice: Boolean = false,
    @c_2("call_forwarding") var callForwarding: List<CallforwardingModel> = ArrayList())
