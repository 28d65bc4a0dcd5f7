/*
 * Abstract base of the network events. It holds a code and a message, which start as 0 and an
 * empty string and can be overwritten through the setters.
 */
package com.dortevik.hm.core.events;

public abstract class BaseNetworkEvent {
    private int code;
    private String message;

    public BaseNetworkEvent() {
        this.code = 0;
        this.message = "";
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
