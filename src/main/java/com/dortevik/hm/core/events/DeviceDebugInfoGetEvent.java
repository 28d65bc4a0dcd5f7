/*
 * Network event that holds debug info as a raw org.json JSONObject, set in the constructor.
 */
package com.dortevik.hm.core.events;

import org.json.JSONObject;

public class DeviceDebugInfoGetEvent extends BaseNetworkEvent {
    private JSONObject debugInfo;

    public DeviceDebugInfoGetEvent(JSONObject debugInfo) {
        this.debugInfo = debugInfo;
    }

    public JSONObject getDebugInfo() {
        return debugInfo;
    }
}
