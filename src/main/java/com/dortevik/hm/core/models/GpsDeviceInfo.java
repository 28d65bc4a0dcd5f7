package com.dortevik.hm.core.models;

import h7.c_2;

/**
 * Outgoing description of this device, combining its geofencing state with app, OS and hardware
 * details.
 */
public class GpsDeviceInfo {

    @c_2("identificator")
    private String identifier;

    @c_2("name")
    private String name;

    /**
     * Boxed so that null can be sent to mean "not set".
     */
    @c_2("geofencingEnabled")
    private Boolean geofencingEnabled;

    @c_2("state")
    private String state;

    @c_2("geoPermissionState")
    private int geoPermissionState;

    @c_2("appName")
    private String appName;

    @c_2("appVersion")
    private String appVersion;

    @c_2("osName")
    private String osName;

    @c_2("osVersion")
    private String osVersion;

    @c_2("deviceModel")
    private String deviceModel;

    @c_2("deviceBrand")
    private String deviceBrand;

    @c_2("deviceManufacturer")
    private String deviceManufacturer;

    public GpsDeviceInfo(String identificator, String name, Boolean geofencingEnabled, String state, int geoPermissionState) {
        this.identifier = identificator;
        this.name = name;
        this.geofencingEnabled = geofencingEnabled;
        this.state = state;
        if (this.geoPermissionState == 1 || this.geoPermissionState == 0) {
            this.geoPermissionState = geoPermissionState;
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
