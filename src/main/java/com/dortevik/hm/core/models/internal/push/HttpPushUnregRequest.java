package com.dortevik.hm.core.models.internal.push;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing http request to un-register App in the push system
 */
public class HttpPushUnregRequest extends HttpPushRequest {

    /**
     * Uses the same "token" key as the registration request.
     */
    @SerializedName("token")
    private String token;

    HttpPushUnregRequest(String token) {
        this.token = token;
    }
}
