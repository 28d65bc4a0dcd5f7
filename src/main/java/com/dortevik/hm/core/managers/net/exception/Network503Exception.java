package com.dortevik.hm.core.managers.net.exception;

/*
 * 503 Service Unavailable
 * The server is currently unavailable (because it is overloaded or down for maintenance). Generally, this is a temporary state.
*/
public class Network503Exception extends NetworkException {

    /**
     * The status code is always 0.
     */
    public Network503Exception(String errorMessage) {
        super(errorMessage);
    }
}
