/*
 * Binds stored phone-number recipient strings into preference rows for a notification contact
 * list. Each string is cut at the first "@", reduced to a national number, and compared with the
 * account profile's mobile number and then with the contacts search. The row is titled as the
 * account number, as the first matching contact's name, or as an unknown number, and the formatted
 * phone is shown as the summary.
 */
package com.dortevik.hm.ui.settings;

import android.content.Context;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.IContactsManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Contact;
import com.dortevik.hm.core.utils.PhoneUtils;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm2.core.model.Profile;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactAdapter extends NotificationContactListAdapter {

    /**
     * Starts with an empty, modifiable contact list.
     */
    public PhoneContactAdapter(RemoveListener<String> listener) {
        this(new ArrayList<>(), listener);
    }

    public PhoneContactAdapter(List<String> contacts, RemoveListener<String> listener) {
        super(contacts, listener);
    }

    @Override
    void bindContact(PreferenceItem preferenceItem, String contactData) {
        Context context = preferenceItem.getContext();
        String title = context.getString(R.string.notification_recepients_unknown_number);
        ServiceManager serviceManager = ServiceManager.getInstance();

        IAccountManager accountManager = (IAccountManager) serviceManager
                .getManager("account");
        Profile profile = accountManager.getProfile();

        // Anything from the first "@" onward is dropped, so a string like "123@abc" is treated as
        // phone "123"; a string without "@" is used whole.
        int i = contactData.indexOf("@");
        String phone = i == -1 ? contactData : contactData.substring(0, i);
        String trimmedPhone = PhoneUtils.getNationalNumber(phone);

        // With no profile loaded, the account check is skipped and the number goes straight to the
        // contacts search.
        if (profile != null && PhoneUtils.getNationalNumber(profile.getMobileNumber()).equals(trimmedPhone)) {
            title = context.getString(R.string.notification_recepients_account_number);
        } else {
            IContactsManager contactsManager = (IContactsManager) serviceManager
                    .getManager("contacts");
            // The first search result supplies the name; no result keeps the unknown-number title.
            List<Contact> resultContacts = contactsManager.searchContacts(trimmedPhone, true);

            if (!resultContacts.isEmpty()) {
                Contact contact = resultContacts.get(0);
                title = context.getString(R.string.notification_recepients_contact_number, contact.getName());
            }
        }

        preferenceItem.setTitle(title);
        preferenceItem.setSummary(PhoneUtils.formatPhoneNumber(phone));
    }
}
