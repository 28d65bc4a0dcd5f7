package com.dortevik.hm.core.models;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone book contact: its display name with its phone numbers and e-mail addresses.
 */
public class Contact {

    private final Uri uri;
    private String name;
    private final List<PhoneEntry> phoneEntries = new ArrayList<>();
    private final List<EmailEntry> emailEntries = new ArrayList<>();

    public Contact(Uri uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PhoneEntry> getPhoneEntries() {
        return phoneEntries;
    }

    public List<EmailEntry> getEmailEntries() {
        return emailEntries;
    }

    public static class PhoneEntry {
        private final String number;
        private final String label;

        public PhoneEntry(String number, String label) {
            this.number = number;
            this.label = label;
        }

        public String getNumber() {
            return number;
        }
    }

    public static class EmailEntry {
        private final String address;
        private final String label;

        public EmailEntry(String address, String label) {
            this.address = address;
            this.label = label;
        }

        public String getAddress() {
            return address;
        }
    }
}
