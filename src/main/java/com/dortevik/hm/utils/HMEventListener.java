/*
 * Single-method callback handing one value of type T to the listener.
 */
package com.dortevik.hm.utils;

public interface HMEventListener<T> {

    void onEvent(T data);
}
