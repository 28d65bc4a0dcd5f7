/*
 * Gson model for a response whose JSON object under the key data is exposed as LiveStreamData.
 */
package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

public class LiveStreamResponse {

    @SerializedName("data")
    private LiveStreamData data;

    public LiveStreamData getData() {
        return data;
    }
}
