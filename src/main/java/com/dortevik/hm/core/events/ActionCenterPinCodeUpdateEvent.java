/*
 * Network event for a pin code update. The pin code is fixed at construction, while success starts
 * false and is set later through setSuccess.
 */
package com.dortevik.hm.core.events;

public class ActionCenterPinCodeUpdateEvent extends BaseNetworkEvent {
    private String pinCode;
    private boolean success;

    public ActionCenterPinCodeUpdateEvent(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getPinCode() {
        return this.pinCode;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
