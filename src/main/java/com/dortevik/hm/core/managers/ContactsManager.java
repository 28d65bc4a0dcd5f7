/*
 * Reads and writes device contacts through the Android contacts provider, and resolves the phone
 * numbers and email addresses found on device log events to display names. Lookups by number go
 * through searchContacts and lookups by address through findContacts. buildNameMap runs both for
 * one event and replaces the shared contactNameCache, which attachContactNames checks first. Each
 * provider query catches SecurityException, logs it, and returns an empty or null result instead
 * of throwing. Contact creation is posted as a priority-1 task and reports back only through the
 * caller's listener.
 */
package com.dortevik.hm.core.managers;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.dortevik.hm.core.interfaces.IContactsManager;
import com.dortevik.hm.core.models.Contact;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceLog;
import com.dortevik.hm.core.promonitoring.models.ContactName;
import com.dortevik.hm.core.utils.PhoneUtils;
import com.dortevik.hm.utils.HMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

class ContactsManager extends AbsManager implements IContactsManager {

    private static final String TAG = ContactsManager.class.getSimpleName();
    /**
     * Maps a phone number in its first variant form, or an email address, to a display name. The
     * map is swapped as a whole rather than edited: buildNameMap assigns a fresh map,
     * resetNameCache assigns an empty one, and readers take a HashMap copy.
     */
    private ConcurrentHashMap<String, String> contactNameCache = new ConcurrentHashMap<>();

    ContactsManager(Context context) {
        super(context);
    }

    void resetNameCache() {
        contactNameCache = new ConcurrentHashMap<>();
    }

    @Override
    public Contact getContactByUri(Uri uri) {
        final ContentResolver contentResolver = getContext().getContentResolver();
        Cursor query = null;
        Contact contact = null;

        try {
            query = contentResolver.query(uri, new String[]{
                            Contacts._ID,
                            Contacts.DISPLAY_NAME,
                            Contacts.LOOKUP_KEY
                    }, null, null, null);
        } catch (SecurityException e) {
            HMLog.errorWithCause(TAG, "Unable to get contact", e);
        }

        if (query == null) {
            // Both a missing contacts permission and an unresolvable uri end here with null.
            return null;
        }

        // Only the first row is used. Its lookup key drives a second query that fills the
        // contact's phone and email lists in place.
        if (query.moveToFirst()) {
            contact = new Contact(uri);
            String name = query.getString(query.getColumnIndex(Contacts.DISPLAY_NAME));
            String lookupKey = query.getString(query.getColumnIndex(Contacts.LOOKUP_KEY));
            contact.setName(name);

            loadContactEntries(lookupKey, contact.getPhoneEntries(), contact.getEmailEntries());
        }
        query.close();

        return contact;
    }

    @Override
    public ContactName getContactName(Uri uri) {
        final ContentResolver contentResolver = getContext().getContentResolver();
        ContactName name = null;

        Cursor query = null;

        try {
            query = contentResolver.query(uri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        } catch (SecurityException e) {
            HMLog.errorWithCause(TAG, "Unable to get contact", e);
        }

        if (query == null) {
            return name;
        }

        // The id from the first row selects that contact's Data sub-directory, filtered to
        // structured-name rows. The first such row supplies the given and family names; if there
        // is none, null is returned.
        if (query.moveToFirst()) {
            String id = query.getString(
                    query.getColumnIndex(ContactsContract.Contacts._ID));

            Cursor nameCur = contentResolver.query(
                    Uri.withAppendedPath(
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                    Long.valueOf(id)),
                            ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                    null,
                    ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
                    null);

            if (nameCur != null && nameCur.moveToFirst()) {
                String firstName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                String lastName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                name = new ContactName(firstName, lastName);
            }
            if (nameCur != null) {
                nameCur.close();
            }
        }
        query.close();

        return name;
    }

    /**
     * Sets each event's properties to a map from every phone (as its first number variant) and
     * every email to a display name. An empty string is stored where no name is found.
     */
    void attachContactNames(List<DeviceLog> events) {
        if (events == null || events.isEmpty()) {
            return;
        }

        ContactsManager contactsManager = (ContactsManager) ServiceManager.getInstance().getManager("contacts");


        HashMap<String, String> names;
        for(DeviceLog event : events) {
            names = new HashMap<>();
            // Taking a fresh copy for each event picks up names that earlier events' rebuilds put
            // into the shared cache.
            HashMap<String, String> nameCache = contactsManager.copyNameCache();
            EventContacts eventContacts = extractEventContacts(event);

            for (String phone : eventContacts.getPhones()) {
                String phoneNumber = PhoneUtils.getPhoneNumberVariants(phone)[0];
                String name = nameCache.get(phoneNumber);
                // A miss rebuilds the names for all of this event's contacts from the provider and
                // then retries. Each later miss rebuilds again: if the provider knows neither of
                // two phones, buildNameMap runs twice for the same event.
                if (TextUtils.isEmpty(name)) {
                    nameCache = contactsManager.buildNameMap(eventContacts);
                    name = nameCache.get(phoneNumber);
                }
                if (TextUtils.isEmpty(name)) {
                    name = "";
                }
                names.put(phoneNumber, name);
            }
            for (String email : eventContacts.getEmails()) {
                String name = nameCache.get(email);
                if (TextUtils.isEmpty(name)) {
                    nameCache  = contactsManager.buildNameMap(eventContacts);
                    name = nameCache .get(email);
                }
                if (TextUtils.isEmpty(name)) {
                    name = "";
                }
                names.put(email, name);
            }

            event.setProperties(names);
        }
    }

    /**
     * Looks up every phone (strict match) and every email of one event and keeps the name of the
     * first match, which is alphabetically first because results are sorted by name. The shared
     * cache is replaced only when at least one name was found, so the new cache holds only this
     * event's names.
     */
    private HashMap<String, String> buildNameMap(EventContacts eventContacts) {
        ConcurrentHashMap<String, String> nameMap = new ConcurrentHashMap<>();
        for (String phone : eventContacts.getPhones()) {
            String phoneNumber = PhoneUtils.getPhoneNumberVariants(phone)[0];
            ArrayList<Contact> contacts = searchContacts(phoneNumber, true);
            if (!contacts.isEmpty()) {
                Contact contact = contacts.get(0);
                nameMap.put(phoneNumber, contact.getName());
            }
        }

        for (String email : eventContacts.getEmails()) {
            ArrayList<Contact> contacts = findContacts(email, true);
            if (!contacts.isEmpty()) {
                Contact contact = contacts.get(0);
                nameMap.put(email, contact.getName());
            }
        }
        if (!nameMap.isEmpty()) {
            contactNameCache = nameMap;
        }

        return new HashMap<>(nameMap);
    }

    /**
     * For base-device events, the first space-separated token of the message is the contact:
     * digits only makes it a phone, a token with '@' makes it an email, and anything else gives no
     * contact. Other device types take the notification's lists, or empty lists when there is no
     * notification.
     */
    private EventContacts extractEventContacts(DeviceLog event) {
        DeviceLog.Notification notification = event.getNotifications();
        List<String> phones = new ArrayList<>();
        List<String> emails = new ArrayList<>();
        if (event.getDeviceType() == Device.Type.BASE) {
            String[] parse = event.getMessage().split(" ");
            // split gives an empty array only for a message made of nothing but spaces, such as "
            // ".
            if (parse.length == 0) {
                return new EventContacts(phones, emails);
            }
            String phone = parse[0];
            if (TextUtils.isDigitsOnly(phone)) {
                phones.add(phone);
            } else if (phone.contains("@")) {
                emails.add(phone);
            }
        } else {
            if (notification != null) {
                phones = notification.getPhones();
                emails = notification.getEmails();
            }
        }
        return new EventContacts(phones, emails);
    }

    private HashMap<String, String> copyNameCache() {
        return new HashMap<>(contactNameCache);
    }

    @Override
    public ArrayList<Contact> searchContacts(String phoneNumber, boolean strictFilter) {
        ArrayList<Contact> contacts = new ArrayList<>();
        phoneNumber = PhoneUtils.normalizeDigits(phoneNumber);
        // If normalization leaves nothing, an empty list is returned and the provider is not
        // queried.
        if (TextUtils.isEmpty(phoneNumber)) {
            return contacts;
        }

        String[] searches = PhoneUtils.getPhoneNumberVariants(phoneNumber);
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(searches[0]));

        final String[] PROJECTION = new String[]{
                PhoneLookup.DISPLAY_NAME,       // 0
                PhoneLookup.NUMBER,             // 1
                PhoneLookup.TYPE,               // 2
                ContactsContract.Contacts.LOOKUP_KEY,   // 3
                ContactsContract.Contacts._ID   // 4
        };

        final String SELECTION = PhoneLookup.HAS_PHONE_NUMBER + " = '1'"
                + " AND " + PhoneLookup.DISPLAY_NAME + " IS NOT NULL "
                ;

        final String SORT_ORDER = PhoneLookup.DISPLAY_NAME + " COLLATE NOCASE ASC";

        //Get data from uri
        ContentResolver cr = getContext().getContentResolver();
        Cursor cur = null;

        try {
            cur = cr.query(uri, PROJECTION, SELECTION, null, SORT_ORDER);
        } catch (SecurityException e) {
            HMLog.errorWithCause(TAG, "Unable to get contacts", e);
        }

        if (cur == null) {
            return contacts;
        }
        while (cur.moveToNext()) {
            String number = cur.getString(cur.getColumnIndex(PhoneLookup.NUMBER));
            if (TextUtils.isEmpty(number)) {
                continue;
            }
            String name = cur.getString(cur.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            Contact contact = new Contact(null);
            contact.setName(name);

            number = PhoneUtils.normalizeDigits(number);
            if (!strictFilter) {
                contacts.add(contact);
            } else {
                for(String search : searches) {
                    if(!TextUtils.isEmpty(search) && search.equals(number)) {
                        contacts.add(contact);
                        break;
                    }
                }
            }
        }
        cur.close();

        return contacts;
    }

    @Override
    public void addOomaContact(String oomaName, String oomaNumber, AddOomaContactListener listener) {
        // The work runs later as a priority-1 posted task, and the result arrives only through the
        // listener. The arguments are passed in number-then-name order to match addOomaContact2.
        postWithPriority(1, () -> addOomaContact2(oomaNumber, oomaName, listener));
    }

    /**
     * Refuses when any row matching the number (non-strict search) already has the same name,
     * ignoring case. For example, an existing "Front Desk" at that number blocks adding "FRONT
     * DESK".
     */
    private void addOomaContact2(String oomaNumber, String oomaName, AddOomaContactListener listener) {
        String number = PhoneUtils.normalizeDigits(oomaNumber);

        for (Contact contact : searchContacts(number,false)) {

            if (oomaName.equalsIgnoreCase(contact.getName())) {
                listener.onFailure(oomaName + " contact already exists");
                return;
            }
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Holds the position of the raw-contact insert in the batch, which is 0 here. The later
        // inserts refer back to it so they attach to the raw contact created in the same
        // applyBatch call.
        int rawContactInsertIndex = operations.size();

        // A null account type and name make a local raw contact, and disabled aggregation stops
        // the provider from merging it into an existing contact.
        operations.add(
                ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)
                        .build()
        );

        HMLog.debug(TAG, "addOomaContact: name " + oomaName);
        operations.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, oomaName)
                        .build()
        );

        // Stores the normalized number as a custom-type phone whose label is the contact's name.
        operations.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                        .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, oomaName)
                        .build()
        );

        // applyBatch runs the three inserts together. A provider or remote failure is reported to
        // the listener as a generic failure message.
        try {
            ContentProviderResult[] result = getContext().getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, operations);

            result[0].uri.getLastPathSegment();

            HMLog.debug(TAG, "addOomaContact: contact with name: " + oomaName + " and number: " + oomaNumber + " is created successfully");

            listener.onSuccess();
        } catch (OperationApplicationException | RemoteException e) {
            HMLog.error(TAG, "addOomaContact: can't create a contact with name: " + oomaName + " and number: " + oomaNumber + " into native contacts list: " + e.getMessage());
            listener.onFailure("Can't create a contact");
        }
    }

    @Override
    public ArrayList<Contact> findContacts(String emailAddress, boolean filter) {
        ArrayList<Contact> contacts = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(emailAddress));

        final String[] PROJECTION = new String[]{
                ContactsContract.Contacts.DISPLAY_NAME,
                Email.DATA
        };

        final String SELECTION = ContactsContract.Contacts.DISPLAY_NAME + " IS NOT NULL ";

        final String SORT_ORDER = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";

        ContentResolver resolver = getContext().getContentResolver();
        Cursor cur = null;

        try {
            cur = resolver.query(uri, PROJECTION, SELECTION, null, SORT_ORDER);
        } catch (SecurityException e) {
            HMLog.errorWithCause(TAG, "Unable to get contacts", e);
        }

        if (cur == null) {
            return contacts;
        }
        while (cur.moveToNext()) {
            final String email = cur.getString(cur.getColumnIndex(Email.DATA));
            if (TextUtils.isEmpty(email)) {
                continue;
            }
            final String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            final Contact contact = new Contact(null);
            contact.setName(name);

            if (!filter) {
                contacts.add(contact);
            } else if (email.equals(emailAddress)) {
                contacts.add(contact);
                break;
            }
        }
        cur.close();

        return contacts;
    }

    /**
     * Reads the phone and email data rows for one lookup key in a single query, ordered by DATA1
     * (the number or the address), and appends them to the lists passed in. A SecurityException
     * leaves the lists unchanged.
     */
    private void loadContactEntries(final String lookupKey, final List<Contact.PhoneEntry> phones, final List<Contact.EmailEntry> emails) {
        final ContentResolver cr = getContext().getContentResolver();

        final String[] PROJECTION = new String[]{
                Contacts.Data.MIMETYPE,         // 0
                Phone.NUMBER,                  // 1
                Phone.TYPE,                    // 2
                Phone.LABEL,                   // 3
                Email.DATA,                    // 4
                Email.TYPE,                    // 5
                Email.LABEL,                   // 6
        };

        final String SELECTION = ContactsContract.Contacts.LOOKUP_KEY + " = ?"
                + " AND (" + ContactsContract.Contacts.Data.MIMETYPE + " = ?"
                + " OR " + ContactsContract.Contacts.Data.MIMETYPE + " = ?"
                + ")";

        final String SORT_ORDER = Contacts.Data.DATA1;

        Cursor cursor = null;
        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, PROJECTION, SELECTION,
                    new String[]{lookupKey, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE}, SORT_ORDER);
        } catch (SecurityException e) {
            HMLog.errorWithCause(TAG, "Unable to get phones and emails", e);
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String mimeType = cursor.getString(cursor.getColumnIndex(Contacts.Data.MIMETYPE));
                if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                    phones.add(readPhoneEntry(cursor));
                } else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                    emails.add(readEmailEntry(cursor));
                }
            }
            cursor.close();
        }
    }

    /**
     * A custom-type number keeps its stored label. Other types get the provider's localized type
     * label, with an empty string as the custom-label fallback. The number is reformatted before
     * it is stored.
     */
    private Contact.PhoneEntry readPhoneEntry(final Cursor cursor) {
        String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
        int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
        String label = (type == Phone.TYPE_CUSTOM) ?
                cursor.getString(cursor.getColumnIndex(Phone.LABEL))
                : (String) Phone.getTypeLabel(getContext().getResources(), type, "");
        phone = PhoneUtils.formatPhoneNumber(phone);
        return new Contact.PhoneEntry(phone, label);
    }

    /**
     * Uses the same label rule as readPhoneEntry, but keeps the address exactly as read.
     */
    private Contact.EmailEntry readEmailEntry(final Cursor cursor) {
        String email = cursor.getString(cursor.getColumnIndex(Email.DATA));
        int emailType = cursor.getInt(cursor.getColumnIndex(Email.TYPE));
        String emailLabel = (emailType == Email.TYPE_CUSTOM) ?
                cursor.getString(cursor.getColumnIndex(Email.LABEL))
                : (String) Email.getTypeLabel(getContext().getResources(), emailType, "");

        return new Contact.EmailEntry(email, emailLabel);
    }

    /**
     * Pairs the phone and email strings taken from one event, so that attachContactNames and
     * buildNameMap walk the same lists.
     */
    private class EventContacts {
        private final List<String> phones;
        private final List<String> emails;

        EventContacts(List<String> phones, List<String> emails) {
            this.phones = phones;
            this.emails = emails;
        }

        List<String> getEmails() {
            return this.emails;
        }

        List<String> getPhones() {
            return this.phones;
        }
    }
}
