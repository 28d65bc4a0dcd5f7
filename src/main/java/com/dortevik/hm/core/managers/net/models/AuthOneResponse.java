/*
 * Gson-mapped response that carries a request token and a request secret, plus the error fields
 * inherited from BaseModel; only the token has a getter.
 */
package com.dortevik.hm.core.managers.net.models;

import com.google.gson.annotations.SerializedName;

public class AuthOneResponse extends BaseModel {
    private AuthOneResponse() { }

    @SerializedName("request_token")
    private String requestToken;

    @SerializedName("request_secret")
    private String requestSecret;

    public String getRequestToken() {
        return requestToken;
    }
}
