/*
 * Carries a phone's identity, geofencing flag, state text and permission state, plus app, OS and
 * device details, with a Gson name for each field. Values come in through the constructor or the
 * setters, and only the identifier is read back.
 */
package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

public class GpsDeviceInfo {

    /**
     * The Java name differs from the JSON key, which stays identificator.
     */
    @SerializedName("identificator")
    private String identifier;

    @SerializedName("name")
    private String name;

    /**
     * Boxed, so a null passed to the constructor is kept as null.
     */
    @SerializedName("geofencingEnabled")
    private Boolean geofencingEnabled;

    @SerializedName("state")
    private String state;

    @SerializedName("geoPermissionState")
    private int geoPermissionState;

    @SerializedName("appName")
    private String appName;

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("osName")
    private String osName;

    @SerializedName("osVersion")
    private String osVersion;

    @SerializedName("deviceModel")
    private String deviceModel;

    @SerializedName("deviceBrand")
    private String deviceBrand;

    @SerializedName("deviceManufacturer")
    private String deviceManufacturer;

    public GpsDeviceInfo(String identificator, String name, Boolean geofencingEnabled, String state, int geoPermissionState) {
        this.identifier = identificator;
        this.name = name;
        this.geofencingEnabled = geofencingEnabled;
        this.state = state;
        // Only 0 and 1 are stored; any other value leaves the field at its default 0, so passing 5
        // gives 0.
        if (geoPermissionState == 1 || geoPermissionState == 0) {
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
