/*
 * Holds an error message and a numeric code, which BaseModel.fromApiErrorStatus copies into a
 * BaseModel.
 */
package com.dortevik.hm.core.managers.net.models;

/**
 * Represent API error status
 */
public class ApiErrorStatusModel {
    private String message;
    private int code;

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
