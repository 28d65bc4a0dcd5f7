/*
 * Network event that reports a login outcome as one LoginResult value, fixed at construction.
 */
package com.dortevik.hm.core.events;

public class LoginEvent extends BaseNetworkEvent {
    private LoginResult result;

    public enum LoginResult {
        OK,
        UNAUTHORIZED,
        MAINTENENCE,
        OTHER,
        MULTIPLE_ATTEMPS,
        NO_CONNECTION,
        MULTIPLE_DEVICES
    }

    public LoginEvent(LoginResult result) {
        this.result = result;
    }

    public LoginResult getResult() {
        return this.result;
    }

    /**
     * Only OK counts as success; every other value, and a null result, returns false.
     */
    public boolean isSuccessful() {
        return this.result == LoginResult.OK;
    }
}
