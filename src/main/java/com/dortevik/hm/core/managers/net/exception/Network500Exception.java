package com.dortevik.hm.core.managers.net.exception;

/*
 * 500 Internal Server Error
 * A generic error message, given when an unexpected condition was encountered and no more specific message is suitable.
*/
public class Network500Exception extends NetworkException {

    /**
     * The status code is always 0.
     */
    public Network500Exception(String errorMessage) {
        super(errorMessage);
    }
}
