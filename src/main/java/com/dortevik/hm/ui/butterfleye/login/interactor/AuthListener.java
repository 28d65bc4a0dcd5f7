package com.dortevik.hm.ui.butterfleye.login.interactor;

public interface AuthListener {
    void onAuthError(String error);

    void onAuthSuccess();
}
