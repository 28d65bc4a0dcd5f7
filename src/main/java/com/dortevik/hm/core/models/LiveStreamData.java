package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a livestream reply: the URL of the camera's live stream.
 */
public class LiveStreamData {
    @SerializedName("uri")
    private String uri;

    public String getUri() {
        return uri;
    }
}
