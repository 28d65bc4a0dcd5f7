/*
 * Network event that holds an Account result, set only by the constructor and read through
 * getAccount.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm2.core.model.Account;

public class AccountLastLoginGetEvent extends BaseNetworkEvent {
    private Account account;

    public AccountLastLoginGetEvent(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
