/*
 * Callbacks the host activity provides for editing the geofence and listing devices.
 */
package com.dortevik.hm.ui.geofence;

import com.dortevik.hm.core.models.GeofencingInfo;

public interface GeofenceListener {

    void onEditGeofence(GeofencingInfo geofencingInfo);

    void onDevicesRequested();
}
