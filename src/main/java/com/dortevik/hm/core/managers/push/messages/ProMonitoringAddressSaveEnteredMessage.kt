/*
 * A push message of type "AddressManualSaveCompleteEvent" that carries an optional Token, which
 * toString appends. Two instances are equal when their tokens are equal, including when both
 * tokens are null.
 */
package com.dortevik.hm.core.managers.push.messages

import com.dortevik.hm.core.promonitoring.models.Token

class ProMonitoringAddressSaveEnteredMessage(var token: Token? = null) : PushMessage(MESSAGE_TYPE) {

    companion object {
        private const val MESSAGE_TYPE = "AddressManualSaveCompleteEvent"
    }

    override fun toString() = super.toString() + "\nToken: $token"

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is ProMonitoringAddressSaveEnteredMessage)
            return false

        if (token != other.token)
            return false

        return true
    }

    /**
     * A null token hashes to 0, which keeps two equal null-token messages hashing alike.
     */
    override fun hashCode() = token?.hashCode() ?: 0
}
