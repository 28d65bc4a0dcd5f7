package com.dortevik.hm.core.models;

/**
 * A server the app can use: its name, the API base URL and the activation page URL.
 */
public class Node {

    private final String name;
    private final String url;
    private final String address;

    public Node(String name, String url, String address) {
        this.name = name;
        this.url = url;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    /** API base URL. */
    public String getUrl() {
        return url;
    }

    /** Activation page URL. */
    public String getAddress() {
        return address;
    }
}
