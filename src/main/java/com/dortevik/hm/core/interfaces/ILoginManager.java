/*
 * Contract for login state and session handling: status checks, token refresh, credential login
 * and the remember-me flag.
 */
package com.dortevik.hm.core.interfaces;

public interface ILoginManager {

    boolean isLoggedIn();

    boolean isSessionValid();

    void refreshToken(String sessionToken);

    void loginWithCredentials(String login, String password);

    boolean isAuthenticated();

    void setRememberMe(boolean remember);
}
