/*
 * Contract for the account layer: reading the current account and the list of linked ones,
 * switching or unlinking by id, holding profile and address data, and starting or stopping account
 * sync. System notifications go out through post, while subscribe and listen deliver update and
 * notification events to HMEventListener callbacks.
 */
package com.dortevik.hm.core.interfaces;

import com.dortevik.hm.core.events.SystemNotificationsEvent;
import com.dortevik.hm.core.events.SystemNotificationsUpdateEvent;
import com.dortevik.hm.core.models.OptionOfferings;
import com.dortevik.hm.core.models.SystemNotifications;
import com.dortevik.hm.utils.HMEventListener;
import com.dortevik.hm2.core.model.Account;
import com.dortevik.hm2.core.model.Profile;
import com.dortevik.hm2.core.model.UserAddress;

import java.util.List;

public interface IAccountManager {

    Account getAccount();

    List<Account> getAccounts();

    void setSessionToken(String sessionToken);

    void switchAccount(String accountId);

    void unlinkAccount(String accountId);

    Profile getProfile();

    void setProfile(Profile profile);

    UserAddress getUserAddress();

    void setUserAddress(UserAddress userAddress);

    void logoutAccount();

    void refreshAccount();

    void applyOptionOfferings(OptionOfferings optionOfferings);

    void postSystemNotifications(SystemNotifications systemNotifications);

    /**
     * Takes the notifications to subscribe to plus a callback for the resulting update event,
     * unlike listenSystemNotifications, which takes only a callback.
     */
    void subscribeSystemNotifications(SystemNotifications systemNotifications, HMEventListener<SystemNotificationsUpdateEvent> callback);

    void listenSystemNotifications(HMEventListener<SystemNotificationsEvent> callback);

    void startAccountSync();

    void stopAccountSync();

    void clearAccountCache();
}
