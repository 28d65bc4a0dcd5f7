/*
 * Stand-in for the device's contacts provider (ContactsContract.AUTHORITY), which Robolectric, the app's host
 * here, lacks. It is registered where the host is set up (the tests' TestHMApplication), never in the app's
 * manifest. It keeps the rows the app inserts (raw contacts and their data rows, in memory) and answers the
 * phone lookup the app searches contacts with; other queries find nothing, as with no provider.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    /** The rows of the two tables the app inserts into; a row's id is its index plus one. */
    private final List<ContentValues> rawContacts = new ArrayList<>();
    private final List<ContentValues> data = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> table = ContactsContract.RawContacts.CONTENT_URI.getPath().equals(uri.getPath()) ? rawContacts
                : ContactsContract.Data.CONTENT_URI.getPath().equals(uri.getPath()) ? data : null;
        if (table == null) return null;
        table.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, table.size());
    }

    /** phone_lookup/{number}: each phone row whose number matches, with its raw contact's name. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 2 || !PhoneLookup.CONTENT_FILTER_URI.getLastPathSegment().equals(path.get(0))) return null;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues phone : data) {
            if (!Phone.CONTENT_ITEM_TYPE.equals(phone.getAsString(ContactsContract.Data.MIMETYPE))
                    || !PhoneNumberUtils.compare(phone.getAsString(Phone.NUMBER), path.get(1))) continue;
            long rawContactId = phone.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
            String name = null;
            for (ContentValues row : data) {
                if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))
                        && row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID) == rawContactId) {
                    name = row.getAsString(StructuredName.DISPLAY_NAME);
                }
            }
            if (name == null) continue;
            MatrixCursor.RowBuilder result = cursor.newRow();
            result.add(PhoneLookup.DISPLAY_NAME, name).add(PhoneLookup.NUMBER, phone.getAsString(Phone.NUMBER))
                    .add(PhoneLookup.TYPE, phone.getAsInteger(Phone.TYPE))
                    .add(ContactsContract.Contacts.LOOKUP_KEY, String.valueOf(rawContactId))
                    .add(ContactsContract.Contacts._ID, rawContactId);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
