/*
 * Callback for auth steps: a success, a returned authorization URL, or an error message.
 */
package com.dortevik.hm.core.nest.interactor;

public interface AuthListener
{
    void onSuccess();

    void onAuthUrl(String url);

    void onError(String error);
}
