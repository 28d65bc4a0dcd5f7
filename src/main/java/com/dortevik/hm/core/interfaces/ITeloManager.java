/*
 * Contract for a Telo device: pairing calls with a readable PairingState, device type, log fetch,
 * reset and status. Contacts are kept per ContactType and read back as a map from each type to a
 * list of strings.
 */
package com.dortevik.hm.core.interfaces;

import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.TeloStatus;

import java.util.List;
import java.util.Map;

public interface ITeloManager {

    // pairing
    void getTeloLogs(long startTime, long endTime, int maxEvents, String eventType);

    void resetTelo();

    void stopPairing();

    void startPairing();

    void cancelPairing();

    void finishPairing();

    PairingState getPairingState();

    void setDeviceType(Device.Type deviceType);

    Device.Type getDeviceType();

    // contacts

    Map<ContactType, List<String>> getContactsByType();

    void addContact(ContactType contactType, String contact);

    void updateContact(ContactType contactType, String contact);

    void removeContact(ContactType contactType);

    void clearContacts(ContactType contactType);

    TeloStatus getTeloStatus();

    /**
     * Each constant carries a lowercase string from getValue; for example, SMS gives "sms".
     */
    enum ContactType {
        PHONE("phone"),
        EMAIL("email"),
        SMS("sms");

        private final String value;

        ContactType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * STARTED and IN_PROGRESS are separate states, next to STOPPED and CANCELED.
     */
    enum PairingState {
        IN_PROGRESS,
        STARTED,
        STOPPED,
        CANCELED,
    }
}
