/*
 * Network event whose only payload is a final appBroughtToForeground flag, given at construction
 * and read through isAppBroughtToForeground.
 */
package com.dortevik.hm.core.events;

public final class DarwinBaseStationAppBroughtToForegroundEvent extends BaseNetworkEvent {
    private final boolean appBroughtToForeground;

    public DarwinBaseStationAppBroughtToForegroundEvent(boolean appBroughtToForeground) {
        this.appBroughtToForeground = appBroughtToForeground;
    }

    public final boolean isAppBroughtToForeground() {
        return this.appBroughtToForeground;
    }
}
