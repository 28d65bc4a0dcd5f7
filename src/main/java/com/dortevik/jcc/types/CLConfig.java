/*
 * Collects the settings handed to JniCLWrapper.initCL in one object. It has setters but no
 * getters, so Java code cannot read the values back after setting them. Any field left unset keeps
 * its Java default: null for the strings, 0 for logLevel and false for shouldClearDebugLogFile.
 */
package com.dortevik.jcc.types;

public class CLConfig {
    private String appLocale;
    private String appName;
    private String appVersion;
    private String clFolderPath;
    private String customerPk;
    /**
     * dbFilePath, clFolderPath and logFilePath are stored as given, with no validation or
     * normalisation in Java.
     */
    private String dbFilePath;
    private String devId;
    private String devManufacturer;
    private String dialPlan;
    private String ext;
    private String hwInfo;
    private String localIp;
    private String logFilePath;
    /**
     * Stays 0 unless setLogLevel is called. JniCLWrapper.setLogLevel also takes an int level,
     * through a separate native call.
     */
    private int logLevel;
    private String login;
    private String osName;
    private String osVersion;
    private boolean shouldClearDebugLogFile;
    private String sysLocale;

    /**
     * Each setter overwrites its field without checks, so calling one twice keeps the last value
     * and null is accepted.
     */
    public void setAppLocale(String appLocale) {
        this.appLocale = appLocale;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setClFolderPath(String clFolderPath) {
        this.clFolderPath = clFolderPath;
    }

    public void setCustomerPk(String customerPk) {
        this.customerPk = customerPk;
    }

    public void setDbFilePath(String dbFilePath) {
        this.dbFilePath = dbFilePath;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDevManufacturer(String devManufacturer) {
        this.devManufacturer = devManufacturer;
    }

    /**
     * Named setUserDialPlan but stores into the dialPlan field.
     */
    public void setUserDialPlan(String dialPlan) {
        this.dialPlan = dialPlan;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setHwInfo(String hwInfo) {
        this.hwInfo = hwInfo;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setShouldClearDebugLogFile(boolean shouldClearDebugLogFile) {
        this.shouldClearDebugLogFile = shouldClearDebugLogFile;
    }

    public void setSysLocale(String sysLocale) {
        this.sysLocale = sysLocale;
    }
}
