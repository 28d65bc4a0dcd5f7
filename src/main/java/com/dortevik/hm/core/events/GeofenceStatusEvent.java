/*
 * Network event built empty and then filled through setters: enabled starts false, and
 * geofencingInfo and gpsDevices stay null until they are set.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.core.models.GpsDevice;

import java.util.List;

public class GeofenceStatusEvent extends BaseNetworkEvent {
    private boolean enabled;
    private GeofencingInfo geofencingInfo;
    private List<GpsDevice> gpsDevices;

    public GeofencingInfo getGeofencingInfo() {
        return this.geofencingInfo;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setGeofencingInfo(GeofencingInfo geofencingInfo) {
        this.geofencingInfo = geofencingInfo;
    }

    /**
     * The setters can be called in any order, and none of them checks the other fields or rejects
     * null.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGpsDevices(List<GpsDevice> gpsDevices) {
        this.gpsDevices = gpsDevices;
    }
}
