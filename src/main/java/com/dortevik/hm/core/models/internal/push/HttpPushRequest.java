/*
 * Base for push request bodies: os is fixed to "Android" and name and appName come through
 * setters; the package-private constructor limits subclasses to this package.
 */
package com.dortevik.hm.core.models.internal.push;

import com.google.gson.annotations.SerializedName;

public abstract class HttpPushRequest {
    @SerializedName("name")
    protected String name;

    @SerializedName("os")
    private String os;

    @SerializedName("app_name")
    private String appName;

    HttpPushRequest() {
        os = "Android";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
