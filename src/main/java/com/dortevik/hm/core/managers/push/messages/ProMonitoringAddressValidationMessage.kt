/*
 * A push message of type "AddressValidationCompleteEvent" that carries an optional Token, which
 * toString appends. Two instances are equal when their tokens are equal, including when both are
 * null.
 */
package com.dortevik.hm.core.managers.push.messages

import com.dortevik.hm.core.promonitoring.models.Token

class ProMonitoringAddressValidationMessage(val token: Token? = null) : PushMessage(MESSAGE_TYPE) {

    companion object {
        private const val MESSAGE_TYPE = "AddressValidationCompleteEvent"
    }

    override fun toString() = super.toString() + "\nToken: $token"

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is ProMonitoringAddressValidationMessage)
            return false

        if (token != other.token)
            return false

        return true
    }

    /**
     * The token is read-only here, so this hash stays fixed once the object is built; a null token
     * hashes to 0.
     */
    override fun hashCode() = token?.hashCode() ?: 0
}
