package com.dortevik.hm.core.models.internal

import com.google.gson.annotations.SerializedName

/**
 * One entry of the bundled darwin_users_info.json list: a customer, its e-mail and its user type
 * (such as "X_A").
 */
data class DarwinUserInfo(
    @SerializedName("customer_pk") val customerPk: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("user_type") val userType: String = ""
)
