package com.dortevik.hm.core.managers.storage.converters;

import android.content.ContentValues;

import com.dortevik.hm2.core.model.Account;

/**
 * Row of the account table: the credentials and the active flag, which is the remembered one (a
 * logout saves the account unremembered, so it is no longer the active one); last login and device
 * order are kept by StorageManager's own updates.
 */
public class AccountConverter implements Converter<Account> {

    public ContentValues toContentValues(Account account) {
        ContentValues values = new ContentValues();
        values.put("username", account.getUsername());
        values.put("password", account.getPassword());
        values.put("active", account.isRememberMe());
        return values;
    }

    public Account fromContentValues(ContentValues values) {
        Account account = new Account(values.getAsString("username"), values.getAsString("password"));
        Integer active = values.getAsInteger("active");
        account.setRememberMe(active != null && active != 0);
        return account;
    }
}
