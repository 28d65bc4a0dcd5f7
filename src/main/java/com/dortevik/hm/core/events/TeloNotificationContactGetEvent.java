/*
 * Pairs one ITeloManager.ContactType with the list of contact strings for it; both are set in the
 * constructor and returned as the same references.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.interfaces.ITeloManager;

import java.util.List;

/**
 * Telo notification contact get event
 *
 */
public class TeloNotificationContactGetEvent extends BaseNetworkEvent {
    private List<String> contacts;
    private ITeloManager.ContactType contactType;

    /**
     * Argument order is the type first, then the contacts.
     */
    public TeloNotificationContactGetEvent(ITeloManager.ContactType contactType, List<String> contacts) {
        this.contactType = contactType;
        this.contacts = contacts;
    }

    public List<String> getContacts() {
        return contacts;
    }

    public ITeloManager.ContactType getContactType() {
        return contactType;
    }
}
