/*
 * Declares a logout operation that reports success or an error through a LogoutListener.
 */
package com.dortevik.hm.core.nest.interactor;

public interface LogoutInteractor
{
    void logout(LogoutListener listener);
}
