/*
 * A push message carrying the global pro-monitoring switch state and a timestamp; getCategory
 * returns the message type string as its category.
 */
package com.dortevik.hm.core.managers.push.messages

internal class ProMonitoringGlobalSwitchStateChangeEvent(val timestamp: Long, val enabled: Boolean) : PushMessage(MESSAGE_TYPE) {

    companion object {
        private const val MESSAGE_TYPE = "ProMonitoringGlobalSwitchStateChangeEvent"
    }

    override fun getCategory(): String {
        return MESSAGE_TYPE
    }
}
