/*
 * Immutable result wrapper pairing data with a SUCCESS, ERROR or LOADING status; instances come
 * only from the three factories, and only error sets message, so it is null otherwise.
 */
package com.dortevik.hm.utils;

public class Resource<T> {

    public final T data;
    // if status error than error text will be present
    public final String message;
    public final Status status;

    private Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> error(String msg, T data) {
        return new Resource<>(Status.ERROR, data, msg);
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public enum Status {
        SUCCESS,
        ERROR,
        LOADING
    }
}
