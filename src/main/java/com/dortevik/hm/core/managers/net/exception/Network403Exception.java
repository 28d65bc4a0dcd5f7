package com.dortevik.hm.core.managers.net.exception;

/*
 * 403 Forbidden
 * The request was a valid request, but the server is refusing to respond to it.
 */
public class Network403Exception extends NetworkException {

    /**
     * Carries the server's status code.
     */
    public Network403Exception(int statusCode, String errorMessage) {
        super(statusCode, errorMessage);
    }
}
