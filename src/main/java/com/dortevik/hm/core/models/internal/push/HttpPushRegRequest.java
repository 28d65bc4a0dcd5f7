package com.dortevik.hm.core.models.internal.push;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing http request to register App in the push system
 */
public class HttpPushRegRequest extends HttpPushRequest {

    /**
     * Serialized under the key "token" in the registration body.
     */
    @SerializedName("token")
    private String token;

    HttpPushRegRequest(String token) {
        this.token = token;
    }
}
