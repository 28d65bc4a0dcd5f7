/*
 * Declares fetching Nest auth info and authenticating a user with a key, both reporting to an
 * AuthListener.
 */
package com.dortevik.hm.core.nest.interactor;

public interface AuthInteractor
{
    void getAuthInfo(AuthListener callback);

    void authenticate(String userId, String authKey, AuthListener listener);
}
