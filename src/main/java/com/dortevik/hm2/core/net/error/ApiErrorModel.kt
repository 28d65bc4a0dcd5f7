/*
 * Gson maps an api error body here; the message accepts three JSON names, and absent fields fall
 * back to UNKNOWN's code and empty text.
 */
package com.dortevik.hm2.core.net.error

import com.google.gson.annotations.SerializedName

data class ApiErrorModel(
    @SerializedName("errorCode")
    val code: Int = ErrorCode.UNKNOWN.code,
    @SerializedName(value = "errorMessage", alternate = ["error_message", "error"])
    val message: String = ""
) {
    override fun toString() = "ApiErrorModel(code=${code}, message=$message)"
}
