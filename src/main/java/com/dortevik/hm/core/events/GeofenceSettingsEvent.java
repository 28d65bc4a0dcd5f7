/*
 * Network event that carries GeofencingInfo, set once in the constructor, read through
 * getGeofencingInfo and never changed by a setter.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.GeofencingInfo;

public class GeofenceSettingsEvent extends BaseNetworkEvent {
    private GeofencingInfo geofencingInfo;

    public GeofenceSettingsEvent(GeofencingInfo geofencingInfo) {
        this.geofencingInfo = geofencingInfo;
    }

    public GeofencingInfo getGeofencingInfo() {
        return this.geofencingInfo;
    }
}
