/*
 * Network event that carries a phone number string, set once at construction.
 */
package com.dortevik.hm.core.events;

public class AccountEmergencyCallEvent extends BaseNetworkEvent {
    private String number;

    public AccountEmergencyCallEvent(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
