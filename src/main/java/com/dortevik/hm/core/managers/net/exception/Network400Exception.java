package com.dortevik.hm.core.managers.net.exception;

/*
 * 400 Bad Request
 * The request cannot be fulfilled due to bad syntax.
*/
public class Network400Exception extends NetworkException {

    /**
     * Leaves the status code at 0.
     */
    public Network400Exception(String errorMessage) {
        super(errorMessage);
    }

    public Network400Exception(int statusCode, String errorMessage) {
        super(statusCode, errorMessage);
    }
}
