package com.dortevik.hm.core.managers.net.exception;

/*
 * 409 Conflict
 * Indicates that the request could not be processed because of conflict in the request, such as an edit conflict between multiple simultaneous updates.
 */
public class Network409Exception extends NetworkException {
    /**
     * The status code is always 0.
     */
    public Network409Exception(String errorMessage) {
        super(errorMessage);
    }
}
