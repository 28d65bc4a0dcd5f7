package com.dortevik.hm.core.models.internal.push;

import h7.c_2;

/**
 * Base push body. os is fixed to "Android" in the constructor.
 */
public abstract class HttpPushRequest {
    @c_2("name")
    protected String name;

    @c_2("os")
    private String os;

    @c_2("app_name")
    private String appName;

    /**
     * Package-private, so only classes in this package can create subclasses.
     */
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
