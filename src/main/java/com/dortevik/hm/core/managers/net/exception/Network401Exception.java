package com.dortevik.hm.core.managers.net.exception;

/*
 * 401 Unauthorized
 * Similar to 403 Forbidden, but specifically for use when authentication is required and has failed or has not yet been provided.
 */
public class Network401Exception extends NetworkException {

    /**
     * The status code is always 0 for this type.
     */
    public Network401Exception(String errorMessage) {
        super(errorMessage);
    }
}
