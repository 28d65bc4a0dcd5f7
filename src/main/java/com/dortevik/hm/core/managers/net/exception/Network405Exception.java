package com.dortevik.hm.core.managers.net.exception;

/*
 * 405 Method Not Allowed
 * A request was made of a resource using a request method not supported by that resource.
*/
public class Network405Exception extends NetworkException {

    /**
     * The status code is always 0.
     */
    public Network405Exception(String errorMessage) {
        super(errorMessage);
    }
}
