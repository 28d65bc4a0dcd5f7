/*
 * Enumerates error codes, each pairing a name with an integer value; fromCode maps an integer back
 * to its constant.
 */
package com.dortevik.hm2.core.net.error

enum class ErrorCode(val code: Int) {
    CODE_400(400),
    CODE_404(404),
    CODE_500(500),
    CODE_TIMEOUT(10001),
    CODE_INTERNAL(10002),
    CODE_PARSE(10003),
    RESOURCE_NOT_FOUND(11050),
    ILLEGAL_STATE_EXCEPTION(11060),
    JSON_SYNTAX_EXCEPTION(11061),
    IO_EXCEPTION(11062),
    NETWORK_EXCEPTION(11063),
    EXCEPTION(11064),


    UNKNOWN(11000);

    companion object {
        /**
         * Searches all constants in order, so any unmatched integer, such as 999, yields UNKNOWN
         * instead of null.
         */
        fun fromCode(code: Int) = values().find { code == it.code } ?: UNKNOWN
    }
}
