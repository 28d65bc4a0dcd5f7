/*
 * Shows notification email recipients, titling each row by where the address comes from. The list
 * starts empty. For each label, bindContact first checks whether it matches the account profile's
 * email, then asks the contacts manager. A match uses the first contact's name, and no match gives
 * an unknown-email title. The summary line always shows the address itself.
 */
package com.dortevik.hm.ui.settings;

import android.content.Context;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.IContactsManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Contact;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm2.core.model.Profile;

import java.util.ArrayList;
import java.util.List;

class EmailContactAdapter extends NotificationContactListAdapter {
    EmailContactAdapter(RemoveListener<String> removeListener) {
        super(new ArrayList<>(), removeListener);
    }

    @Override
    void bindContact(PreferenceItem item, String label) {
        final Context context = item.getContext();
        String email = context.getString(R.string.notification_recepients_unknown_email);

        final ServiceManager serviceManager = ServiceManager.getInstance();
        final IAccountManager accountManager = (IAccountManager)
                serviceManager.getManager("account");

        Profile profile = accountManager.getProfile();
        // The account email is checked first, so a contact with the same address is never used for
        // its title.
        if (profile != null && profile.getEmail().equals(label)) {
            email = context.getString(R.string.notification_recepients_account_email);
        } else {
            final IContactsManager contactsManager = (IContactsManager)
                    serviceManager.getManager("contacts");
            // Only the first matching contact's name is used when several match.
            List<Contact> contacts = contactsManager.findContacts(label, true);
            if (!contacts.isEmpty()) {
                email = context.getString(R.string.notification_recepients_contact_email, contacts.get(0).getName());
            }
        }

        item.setTitle(email);
        item.setSummary(label);
    }
}
