/*
 * Declares adding a contact from a name and phone string, reporting through a listener type nested
 * in IContactsManager.
 */
package com.dortevik.hm.core.promonitoring.interactor;

import com.dortevik.hm.core.interfaces.IContactsManager;

public interface OomaContactInteractor {
    void addOomaContact(String name, String phone, IContactsManager.AddOomaContactListener listener);
}
