package com.dortevik.hm.core.managers.net.models;

import h7.c_2;

/**
 * Response of the second auth step, carrying the access token and customer key.
 */
public class AuthTwoResponse extends BaseModel {
    /**
     * Private constructor, so instances come only from deserialization.
     */
    private AuthTwoResponse() {
    }

    @c_2("customer_pk")
    private String customerPk;

    @c_2("cc_expired")
    private String ccExpired;

    @c_2("service_level")
    private String serviceLevel;

    @c_2("interval")
    private String interval;

    @c_2("locale")
    private String locale;

    @c_2("access_token")
    private String accessToken;

    @c_2("access_secret")
    private String accessSecret;

    public String getAccessToken() {
        return accessToken;
    }

    public String getCustomerPk() {
        return customerPk;
    }

}
