/*
 * Carries one RequestState chosen at construction and read back through getState; it does not
 * extend BaseNetworkEvent.
 */
package com.dortevik.hm.core.events;

/**
 * Network request failed event
 *
 */
public class NetworkRequestEvent {

    private RequestState state;

    public NetworkRequestEvent(RequestState state) {
        this.state = state;
    }

    public RequestState getState() {
        return state;
    }

    public enum RequestState { NO_NETWORK, AIRPLANE_ENABLED, CONNECTION_ERROR }

}
