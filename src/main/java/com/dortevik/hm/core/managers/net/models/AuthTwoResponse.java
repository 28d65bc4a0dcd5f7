/*
 * Gson-mapped response holding an access token and secret, a customer key and account fields such
 * as service level, interval and locale; the JSON keys are the snake_case names in the
 * annotations, and only the access token and customer key have getters.
 */
package com.dortevik.hm.core.managers.net.models;

import com.google.gson.annotations.SerializedName;

public class AuthTwoResponse extends BaseModel {
    /**
     * Private, so other classes cannot create it; Gson can still build it reflectively.
     */
    private AuthTwoResponse() {
    }

    @SerializedName("customer_pk")
    private String customerPk;

    @SerializedName("cc_expired")
    private String ccExpired;

    @SerializedName("service_level")
    private String serviceLevel;

    @SerializedName("interval")
    private String interval;

    @SerializedName("locale")
    private String locale;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("access_secret")
    private String accessSecret;

    public String getAccessToken() {
        return accessToken;
    }

    public String getCustomerPk() {
        return customerPk;
    }

}
