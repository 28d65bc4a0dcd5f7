/*
 * Contract for looking contacts up by Uri or text query and for adding a contact by first and last
 * name, with the outcome reported through the nested listener.
 */
package com.dortevik.hm.core.interfaces;

import android.net.Uri;

import com.dortevik.hm.core.models.Contact;
import com.dortevik.hm.core.promonitoring.models.ContactName;

import java.util.List;

public interface IContactsManager {

    Contact getContactByUri(Uri uri);

    ContactName getContactName(Uri uri);

    List<Contact> findContacts(String query, boolean allFields);

    List<Contact> searchContacts(String query, boolean sensor);

    void addOomaContact(String firstName, String lastName, AddOomaContactListener callback);

    /**
     * Receives the result of the add call: onSuccess with no data, or onFailure with an error
     * string.
     */
    interface AddOomaContactListener {

        void onSuccess();

        void onFailure(String error);
    }
}
