/*
 * Contract for geofencing: turning it on for the current device, feeding activity transitions,
 * keeping the list of GpsDevices and a Wi-Fi BSSID, and starting, stopping or resetting the
 * geofence. Status changes reach a GeofencingManager.StatusUpdateCallback registered here;
 * location name, dwell time and the active device are read back through getters.
 */
package com.dortevik.hm.core.interfaces;

import com.dortevik.hm.core.managers.GeofencingManager;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.core.models.GpsDeviceName;
import com.dortevik.hm.core.models.HMActivityTransitionEvent;
import com.dortevik.hm.core.models.SchedulingEnabled;
import com.dortevik.hm.core.models.SwitchBackMode;

import java.util.HashSet;
import java.util.List;

public interface IGeofencingManager {

    boolean isGeofencingEnabled();

    void registerStatusCallback(GeofencingManager.StatusUpdateCallback callback);

    void onActivityTransition(HMActivityTransitionEvent event);

    void setCurrentDeviceGeofencingEnabled(boolean enabled);

    void setSchedulingEnabled(SchedulingEnabled enabled);

    void setSwitchBackMode(SwitchBackMode modeId);

    void setGpsDevices(List<GpsDevice> devices);

    void addGpsDevice(GpsDevice gpsDevice);

    void renameGpsDevice(GpsDeviceName gpsDeviceName);

    /**
     * Takes a HashSet, so devices that are equal by GpsDevice equality are already merged before
     * the call, whereas setGpsDevices takes a List.
     */
    void replaceGpsDevices(HashSet<GpsDevice> gpsDevices);

    void setWifiBssid(String bssid);

    void forgetGpsDevice(GpsDevice gpsDevice);

    GpsDevice getGpsDeviceByState(GpsDevice.State state);

    String getWifiBssid();

    void startGeofencing();

    void stopGeofencing();

    void resetGeofencing();

    String getLocationName();

    GpsDevice getActiveGpsDevice();

    long getDwellTime();

    GeofencingInfo getGeofencingInfo();

    void setGeofencingInfo(GeofencingInfo geofencingInfo);

    List<GpsDevice> getGpsDevices();

}
