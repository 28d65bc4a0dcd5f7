package com.dortevik.hm.core.managers.net.exception;

/*
 * 404 Not Found
 * The requested resource could not be found but may be available again in the future.
*/
public class Network404Exception extends NetworkException {

    /**
     * The status code is always 0.
     */
    public Network404Exception(String errorMessage) {
        super(errorMessage);
    }
}
