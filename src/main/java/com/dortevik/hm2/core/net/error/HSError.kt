/*
 * Pairs an ErrorCode with a message, defaulting to UNKNOWN and empty text.
 */
package com.dortevik.hm2.core.net.error

data class HSError(
    val code: ErrorCode = ErrorCode.UNKNOWN,
    val msg: String = ""
) {
    override fun toString() = "HSError(code=${code}, msg=$msg)"
}
