/*
 * Keeps the current session's data in memory: the account, account info, profile, address,
 * call-forwarding list and session ID. All of it sits in static fields reached through the single
 * INSTANCE, with plain getters and setters and no locking. Each value is null until its setter
 * runs, and passing null to a setter clears that value.
 */
package com.dortevik.hm2.repository;

import com.dortevik.hm2.core.model.Account;
import com.dortevik.hm2.core.model.AccountInfo;
import com.dortevik.hm2.core.model.CallforwardingListModel;
import com.dortevik.hm2.core.model.Profile;
import com.dortevik.hm2.core.model.UserAddress;

public final class AccountStorage {
    public static final AccountStorage INSTANCE = new AccountStorage();
    /**
     * Static rather than per-instance, so the values are shared by the whole process and remain
     * until they are overwritten.
     */
    private static Account account;
    private static AccountInfo accountInfo;
    private static CallforwardingListModel callForwardingList;
    private static Profile profile;
    private static String sessionId;
    private static UserAddress userAddress;

    private AccountStorage() {
    }

    public final Account getAccount() {
        return account;
    }

    public final AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public final CallforwardingListModel getCallForwardingList() {
        return callForwardingList;
    }

    public final Profile getProfile() {
        return profile;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final UserAddress getUserAddress() {
        return userAddress;
    }

    public final void setAccount(Account account2) {
        account = account2;
    }

    public final void setAccountInfo(AccountInfo accountInfo2) {
        accountInfo = accountInfo2;
    }

    public final void setCallForwardingList(CallforwardingListModel callforwardingListModel) {
        callForwardingList = callforwardingListModel;
    }

    public final void setProfile(Profile profile2) {
        profile = profile2;
    }

    /**
     * Stores the string as given; nothing here checks or formats it.
     */
    public final void setSessionId(String value) {
        sessionId = value;
    }

    public final void setUserAddress(UserAddress userAddress2) {
        userAddress = userAddress2;
    }
}
