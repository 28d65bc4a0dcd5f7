package com.dortevik.hm.core.managers.net.models;

import h7.c_2;

/**
 * Response of the first auth step; error fields come from BaseModel.
 */
public class AuthOneResponse extends BaseModel {
    /**
     * Private constructor, so instances come only from deserialization.
     */
    private AuthOneResponse() { }

    @c_2("request_token")
    private String requestToken;

    @c_2("request_secret")
    private String requestSecret;

    public String getRequestToken() {
        return requestToken;
    }
}
