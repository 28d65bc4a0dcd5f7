/*
 * Signals a 402 Payment Required failure, keeping its status code and error message.
 */
package com.dortevik.hm.core.managers.net.exception;

/*
 * 402 Payment Required
 */
public class Network402Exception extends NetworkException {
    public Network402Exception(int statusCode, String errorMessage) {
        super(statusCode, errorMessage);
    }
}
