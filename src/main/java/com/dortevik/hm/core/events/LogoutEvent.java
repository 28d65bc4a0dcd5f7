/*
 * Network event that reports a logout outcome as one of three LogoutResult values, fixed at
 * construction.
 */
package com.dortevik.hm.core.events;

public class LogoutEvent extends BaseNetworkEvent {
    private LogoutResult result;

    public enum LogoutResult {
        OK,
        OTHER,
        NO_CONNECTION
    }

    public LogoutEvent(LogoutResult logoutResult) {
        this.result = logoutResult;
    }

    public LogoutResult getResult() {
        return this.result;
    }
}
