/*
 * Base checked exception for HTTP failures, holding a status code and an error message; the
 * message-only constructor stores status code 0.
 */
package com.dortevik.hm.core.managers.net.exception;

public class NetworkException extends Exception {
    private int statusCode;
    private String errorMessage;

    public NetworkException(String errorMessage) {
        this(0, errorMessage);
    }

    public NetworkException(int statusCode, String errorMessage) {
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
