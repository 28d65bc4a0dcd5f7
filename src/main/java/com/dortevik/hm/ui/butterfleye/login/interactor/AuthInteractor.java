package com.dortevik.hm.ui.butterfleye.login.interactor;

/**
 * setRelogin must be called before authenticate for it to affect that attempt.
 */
public interface AuthInteractor {
    void authenticate(AuthListener authListener);

    void setRelogin(boolean relogin);
}
