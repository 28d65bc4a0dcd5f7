/*
 * Receives keep-alive outcomes, each with a long time: a plain success, a timeout, or a message
 * with or without an Integer code.
 */
package com.dortevik.hm.ui.butterfleye.details.interactor;

public interface KeepAliveListener {

        void onKeepAlive(long time);

        void onKeepAliveTimeout(long time);

        void onKeepAliveWithCode(long time, String message, Integer code);

        void onKeepAliveWithMessage(long time, String message);

}
