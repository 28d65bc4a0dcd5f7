/*
 * Declares loading, adding, updating, deleting and reordering emergency contacts, each returning
 * nothing and taking an EmergencyContactsListener for its outcome. It also declares two getters
 * for the minimum and maximum contact counts. Reordering takes the whole contact list rather than
 * one contact.
 */
package com.dortevik.hm.core.promonitoring.interactor;

import com.dortevik.hm.core.promonitoring.models.EmergencyContact;

import java.util.List;

public interface EmergencyContactsInteractor {
    void loadEmergencyContacts(EmergencyContactsListener listener);
    void addEmergencyContact(EmergencyContact contact, EmergencyContactsListener listener);
    void updateEmergencyContact(EmergencyContact contact, EmergencyContactsListener listener);
    void deleteEmergencyContact(EmergencyContact contact, EmergencyContactsListener listener);
    void reorderEmergencyContacts(List<EmergencyContact> contacts, EmergencyContactsListener listener);
    int getMinContactCount();
    int getMaxContactCount();
}
