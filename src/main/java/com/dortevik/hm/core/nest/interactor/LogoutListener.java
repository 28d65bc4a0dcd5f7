/*
 * Callback telling whether a logout finished or failed, with an error message on failure.
 */
package com.dortevik.hm.core.nest.interactor;

public interface LogoutListener
{
    void onSuccess();
    void onError(String error);
}
