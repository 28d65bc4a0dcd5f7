/*
 * Holds permission and system-setting states as strings for
 * JniCLWrapper.logSystemDeviceSettingsChanged. Like CLConfig, it has only setters, so the values
 * cannot be read back in Java, and unset fields stay null.
 */
package com.dortevik.jcc.types;

public class CLDeviceSettings {
    /**
     * Each permission or setting is a String rather than a boolean, so the stored text is whatever
     * the caller chose. No set of accepted values is checked here.
     */
    private String accessCoarseLocation;
    private String accessFineLocation;
    private String activityRecognition;
    private String locationSetting;
    private String notificationSetting;
    private String readContacts;
    private String readPhoneState;
    private String recordAudio;
    private String writeExternalStorage;

    public void setAccessCoarseLocation(String accessCoarseLocation) {
        this.accessCoarseLocation = accessCoarseLocation;
    }

    public void setAccessFineLocation(String accessFineLocation) {
        this.accessFineLocation = accessFineLocation;
    }

    public void setActivityRecognition(String activityRecognition) {
        this.activityRecognition = activityRecognition;
    }

    /**
     * locationSetting and notificationSetting sit alongside the permission fields and use the same
     * plain overwrite setters.
     */
    public void setLocationSetting(String locationSetting) {
        this.locationSetting = locationSetting;
    }

    public void setNotificationSetting(String notificationSetting) {
        this.notificationSetting = notificationSetting;
    }

    public void setReadContacts(String readContacts) {
        this.readContacts = readContacts;
    }

    public void setReadPhoneState(String readPhoneState) {
        this.readPhoneState = readPhoneState;
    }

    public void setRecordAudio(String recordAudio) {
        this.recordAudio = recordAudio;
    }

    public void setWriteExternalStorage(String writeExternalStorage) {
        this.writeExternalStorage = writeExternalStorage;
    }
}
