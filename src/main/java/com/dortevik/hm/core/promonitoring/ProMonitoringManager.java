package com.dortevik.hm.core.promonitoring;

import com.dortevik.hm.core.models.Trigger;
import com.dortevik.hm.core.promonitoring.models.Agreement;
import com.dortevik.hm.core.promonitoring.models.EmergencyContact;
import com.dortevik.hm.core.promonitoring.models.HomeLocationConfirmed;
import com.dortevik.hm.core.promonitoring.models.HomeLocationEntered;
import com.dortevik.hm.core.promonitoring.models.HomeLocationIn;
import com.dortevik.hm.core.promonitoring.models.Permit;
import com.dortevik.hm.core.promonitoring.models.Safeword;

import java.util.List;

public interface ProMonitoringManager
{
    /**
     * <p>Check if ProMonitoring is active</p>
     */
    boolean isActive();

    /**
     * Check if ProMonitoring Subscription is enabled.
     *
     * @return <b>true</b> if subscription is enabled, <b>false</b> otherwise.
     */
    boolean isSubscribed();

    /**
     * Return Permits count for current account.
     *
     * @return int representing permits count.
     */
    int getPermitCount();

    /**
     * Tells whether the user has accepted the pro monitoring agreement.
     */
    boolean isAgreementSigned();

    /**
     * Return account status code.
     *
     * @return int representing account subscription status.
     */
    int getStatusCode();

    /**
     * Fetch Safeword
     *
     * @param listener ProMonitoringEventListener callback.
     */
    void fetchSafeword(ProMonitoringEventListener listener);

    /**
     * Fetch Safeword Status
     *
     * @param listener ProMonitoringEventListener callback.
     */
    void fetchSafewordStatus(ProMonitoringEventListener listener);

    /**
     * Verify Safeword
     *
     * @param safeword Safeword request params.
     * @param listener ProMonitoringEventListener callback.
     */
    void verifySafeword(Safeword safeword, ProMonitoringEventListener listener);

    /**
     * Fetch Permits
     *
     * @param listener ProMonitoringEventListener callback.
     */
    void fetchPermits(ProMonitoringEventListener listener);

    /**
     * Update Permit
     *
     * @param permitId         Permit's unique identifier.
     * @param permitUpdateData Permit request data.
     * @param listener         ProMonitoringEventListener callback.
     */
    void updatePermit(int permitId, Permit permitUpdateData, ProMonitoringEventListener listener);

    /**
     * Fetch Emergency Contacts
     *
     * @param listener ProMonitoringEventListener callback.
     */
    void fetchEmergencyContacts(ProMonitoringEventListener listener);

    /**
     * Add Emergency Contact
     *
     * @param contact  EmergencyContact request data.
     * @param listener ProMonitoringEventListener callback.
     */
    void addEmergencyContact(EmergencyContact contact, ProMonitoringEventListener listener);

    /**
     * Save Emergency Contacts
     *
     * @param contacts List of EmergencyContact request params.
     * @param listener ProMonitoringEventListener callback.
     */
    void saveEmergencyContacts(List<EmergencyContact> contacts, ProMonitoringEventListener listener);

    /**
     * Update Emergency Contact
     *
     * @param contact  EmergencyContact request data.
     * @param listener ProMonitoringEventListener callback.
     */
    void updateEmergencyContact(EmergencyContact contact, ProMonitoringEventListener listener);

    /**
     * Delete Emergency Contact
     *
     * @param contact  EmergencyContact data to be deleted.
     * @param listener ProMonitoringEventListener callback.
     */
    void deleteEmergencyContact(EmergencyContact contact, ProMonitoringEventListener listener);

    /**
     * Fetch Agreement
     *
     * @param listener ProMonitoringEventListener callback.
     */
    void fetchAgreement(ProMonitoringEventListener listener);

    /**
     * Accept ProMonitoring Agreement
     *
     * @param agreement Agreement request parameters.
     * @param listener  ProMonitoringEventListener callback.
     */
    void acceptAgreement(Agreement agreement, ProMonitoringEventListener listener);

    /**
     * Cancel ProMonitoring Agreement.
     *
     * @param listener ProMonitoringEventListener callback.
     */
    void cancelAgreement(ProMonitoringEventListener listener);

    /**
     * Set pro monitoring status
     *
     * @param enrolled true for enable and false for disable pro monitoring
     * @param listener ProMonitoringEventListener callback
     */
    void setEnrolled(final boolean enrolled, final ProMonitoringEventListener listener);

    /**
     * Set pro monitoring notifications enabled/disabled
     *
     * @param isEnabled true for enable and false for disable pro notifications
     * @param listener  ProMonitoringEventListener callback
     */
    void setNotificationsEnabled(final boolean isEnabled, final ProMonitoringEventListener listener);

    /**
     * Fetch Home Location
     *
     * @param listener ProMonitoringEventListener callback.
     */
    void fetchHomeLocation(ProMonitoringEventListener listener);

    /**
     * Fetch Address Fallback
     *
     * @param listener ProMonitoringAddressFallbackListener callback.
     */
    void fetchAddressFallback(final ProMonitoringAddressFallbackListener listener);

    /**
     * Submit Home Location
     *
     * @param homeLocation HomeLocationEntered request params.
     * @param listener     ProMonitoringEventListener callback.
     */
    void submitHomeLocation(HomeLocationEntered homeLocation, ProMonitoringEventListener listener);

    /**
     * Save User Selected Home Location
     *
     * @param homeLocation HomeLocationIn request params.
     * @param listener     ProMonitoringEventListener callback.
     */
    void saveHomeLocation(HomeLocationIn homeLocation, ProMonitoringEventListener listener);

    /**
     * Confirm Home Location
     *
     * @param homeLocation HomeLocationConfirmed request params.
     * @param listener     ProMonitoringEventListener callback.
     */
    void confirmHomeLocation(HomeLocationConfirmed homeLocation, ProMonitoringEventListener listener);

    /**
     * Fetch pro monitoring settings
     *
     * @param listener ProMonitoringEventListener callback.
     */
    void fetchSettings(ProMonitoringEventListener listener);

    /**
     * Refresh status
     *
     * @param listener ProMonitoringEventListener callback.
     */
    void refreshStatus(ProMonitoringEventListener listener);

    /**
     * Enable ProMonitoring
     *
     * @param isEnabled status
     */
    void setMonitoringEnabled(boolean isEnabled);

    /**
     * Fetch status
     *
     * @param listener ProMonitoringEventListener callback.
     */
    void getStatus(ProMonitoringEventListener listener);

    /**
     * Send Trigger Event
     *
     * @param timestamp Trigger's timestamp.
     * @param triggers  Triggers request params.
     * @param listener  ProMonitoringEventListener callback.
     */
    void sendTriggerEvent(final long timestamp, List<? extends Trigger> triggers, final ProMonitoringEventListener listener);
}
