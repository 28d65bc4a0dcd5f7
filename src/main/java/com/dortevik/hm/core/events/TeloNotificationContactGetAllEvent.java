/*
 * Carries contacts grouped by ITeloManager.ContactType, each key mapping to a list of contact
 * strings; getContacts returns the map passed in, so readers share it with the sender.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.interfaces.ITeloManager;

import java.util.List;
import java.util.Map;

/**
 * Telo notification contact get all event
 *
 */
public class TeloNotificationContactGetAllEvent extends BaseNetworkEvent {
    private Map<ITeloManager.ContactType, List<String>> contacts;

    public TeloNotificationContactGetAllEvent(Map<ITeloManager.ContactType, List<String>> contacts) {
        this.contacts = contacts;
    }

    public Map<ITeloManager.ContactType, List<String>> getContacts() {
        return contacts;
    }
}
