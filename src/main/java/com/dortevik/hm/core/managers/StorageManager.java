/*
 * Persists accounts, a single application configuration and per-account device logs in a local
 * SQLite database, and exposes a preference helper. The constructor opens a writable database
 * once. Each database method returns false or null when that field is null; otherwise it runs its
 * statements under the shared lock object. setActiveAccount, updateDeviceOrder and saveDeviceLogs
 * run inside a transaction that commits only when their update or inserts succeeded. The lookups
 * of the active account, the configuration and the device order throw IllegalStateException when
 * their query yields more than one row.
 */
package com.dortevik.hm.core.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.storage.AppPreferenceHelper;
import com.dortevik.hm.core.managers.storage.DatabaseOpenHelper;
import com.dortevik.hm.core.managers.storage.converters.AccountConverter;
import com.dortevik.hm.core.managers.storage.converters.ConfigurationConverter;
import com.dortevik.hm.core.managers.storage.converters.ConverterCreator;
import com.dortevik.hm.core.managers.storage.converters.LogConverter;
import com.dortevik.hm.core.models.DeviceLog;
import com.dortevik.hm.core.models.internal.Configuration;
import com.dortevik.hm.utils.DeviceUtils;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm2.core.model.Account;

import java.util.ArrayList;
import java.util.List;

public class StorageManager extends AbsManager implements IStorageManager {
    
    private static final String TAG = "StorageManager";
    
    /**
     * Shared monitor for all database access in this class, including cursor iteration, so
     * statements from different threads calling these methods do not interleave with an open
     * transaction.
     */
    private final Object lock = new Object();
    private AppPreferenceHelper preferenceHelper;
    private SQLiteDatabase database;
    
    StorageManager(Context context) {
        super(context);

        preferenceHelper = new AppPreferenceHelper(context);
        database = new DatabaseOpenHelper(context).getWritableDatabase();
    }
    
    /**
     * Reads matching rows of the log table newest first and converts each one to a DeviceLog. It
     * then localizes the logs and adds contact names while the lock is still held and the cursor
     * is open. Returns an empty list when nothing matches, and null only when there is no
     * database.
     */
    private List<DeviceLog> queryDeviceLogs(String selection, String[] selectionArgs) {
        if (database == null) {
            return null;
        }

        List<DeviceLog> logs = new ArrayList<DeviceLog>();
        LogConverter converter = ConverterCreator.createLogConverter();
        synchronized (lock) {
            Cursor cursor = database.query("log", null, selection, 
                    selectionArgs, null, null, "timestamp desc");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ContentValues contentValues = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                        logs.add(converter.fromContentValues(contentValues));
                    }
                    DeviceUtils.localizeDeviceLogs(getContext(), logs);
                    // ServiceManager creates the contacts manager on its first request and hands
                    // back the cached one afterwards.
                    ContactsManager contactsManager = (ContactsManager) ServiceManager.getInstance()
                            .getManager("contacts");
                    contactsManager.attachContactNames(logs);
                } finally {
                    cursor.close();
                }
            }
        }
        return logs;
    }

    /**
     * Makes the given username the only active account. Its row gets active and the current time
     * as last_login, then every other row is set inactive in the same transaction. Example: with
     * rows a, b and c where b is active, calling this for a leaves a active and b and c inactive.
     * When no row has that username nothing is committed and IllegalArgumentException is thrown.
     */
    public boolean setActiveAccount(Account account) {
        if (database == null) {
            return false;
        }

        // The remember-me flag is set on the passed object only; the ContentValues written below
        // hold just active and last_login.
        account.setRememberMe(true);
        ContentValues setActiveAccount = new ContentValues();
        setActiveAccount.put("active", true);
        setActiveAccount.put("last_login", System.currentTimeMillis());
        String[] selectionArgs = new String[] {
            account.getUsername()
        };
        synchronized (lock) {
            database.beginTransaction();
            int update;
            try {
                update = database.update("account", setActiveAccount, 
                        "username = ?", selectionArgs);
                if (update != 0) {
                    ContentValues deactivateAllAccounts = new ContentValues();
                    deactivateAllAccounts.put("active", false);
                    database.update("account", deactivateAllAccounts, 
                            "username != ?", selectionArgs);
                    database.setTransactionSuccessful();
                }
            } finally {
                database.endTransaction();
            }
            // Checked after endTransaction, so the transaction is closed before the exception
            // leaves the method.
            if (update == 0) {
                throw new IllegalArgumentException("You're trying to update account that doesn't exist.");
            }
        }
        return true;
    }

    /**
     * Stores the order string on the account's row. Reaching the return means one or more rows
     * changed, so it returns true; an unknown username throws IllegalArgumentException, and false
     * comes only from a missing database.
     */
    boolean updateDeviceOrder(Account account, String orderString) {
        if (database == null) {
            return false;
        }
        
        ContentValues deviceOrder = new ContentValues();
        deviceOrder.put("device_order", orderString);
        String[] selectionArgs = new String[] {
            account.getUsername()
        };
        synchronized (lock) {
            database.beginTransaction();
            int updated = 0;
            try {
                updated = database.update("account", deviceOrder,
                        "username = ?", selectionArgs);
                if (updated != 0) {
                    database.setTransactionSuccessful();
                }
            } finally {
                database.endTransaction();
            }
            if (updated == 0) {
                throw new IllegalArgumentException("You're trying to update "
                        + "account that doesn't exist.");
            }
            return updated > 0;
        }
    }

    /**
     * Updates the row with this username, or inserts one when no row matched; the two statements
     * are not wrapped in a transaction. Example: saving an existing user updates its row and
     * returns false. A new user returns true if insert gave a row id, and false if insert returned
     * -1.
     */
    public boolean saveAccount(Account account) {
        if (database == null) {
            return false;
        }
        
        AccountConverter converter = ConverterCreator.createAccountConverter();
        ContentValues contentValues = converter.toContentValues(account);
        String[] whereArgs = new String[] {
            account.getUsername()
        };
        synchronized (lock) {
            // Only a newly inserted row counts as a positive result.
            long id = 0;
            if (database.update("account", contentValues, 
                    "username = ?", whereArgs) == 0) {
                id = database.insert("account", null, contentValues);
            }
            return id > 0;
        }
    }

    /**
     * Returns every account row in the order SQLite yields them, or an empty list when the table
     * is empty.
     */
    public List<Account> getAccounts() {
        if (database == null) {
            return null;
        }

        List<Account> accounts = new ArrayList<Account>();
        AccountConverter converter = ConverterCreator.createAccountConverter();
        synchronized (lock) {
            Cursor cursor = database.query(
                    "account", null, null, null, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ContentValues contentValues = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                        accounts.add(converter.fromContentValues(contentValues));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return accounts;
    }

    /**
     * Keeps a single configuration row. loadConfiguration runs before this method takes the lock
     * and takes the lock itself. An existing row is updated, using its timestamp value as the _id;
     * otherwise a new row is inserted. The row id is then written back into the passed
     * configuration's timestamp: an insert returning 7 sets it to 7, and a failed insert (-1) sets
     * it to 0.
     */
    boolean saveConfiguration(Configuration configuration) {
        if (database == null) {
            return false;
        }

        boolean result = false;
        ConfigurationConverter converter = ConverterCreator.createConfigurationConverter();
        ContentValues contentValues = converter.toContentValues(configuration);
        long id;
        Configuration configurationDb = loadConfiguration();
        synchronized (lock) {
            if (configurationDb != null) {
                String[] whereArgs = new String[] {
                    String.valueOf(configurationDb.getTimestamp())
                };
                if (database.update("config", contentValues, 
                        "_id = ?", whereArgs) > 0) {
                    result = true;
                }
                // Set from the existing row even when the update above changed nothing, so the
                // passed configuration's timestamp is overwritten while the result stays false.
                id = configurationDb.getTimestamp();
            } else {
                id = database.insert("config", null, contentValues);
                if (id > 0) {
                    result = true;
                } else {
                    id = 0;
                }
            }
        }
        configuration.setTimestamp(id);
        return result;
    }

    /**
     * Inserts every log, tagged with the account's username, in one transaction. The first insert
     * that returns -1 stops the loop; the transaction is then not marked successful, so the rows
     * already inserted are rolled back. An empty list inserts nothing and returns true.
     */
    boolean saveDeviceLogs(Account account, List<DeviceLog> logs) {
        if (database == null) {
            return false;
        }

        boolean result = true;
        LogConverter converter = ConverterCreator.createLogConverter();
        String accountId = account.getUsername();
        synchronized (lock) {
            database.beginTransaction();
            try {
                for (DeviceLog log : logs) {
                    ContentValues contentValues = converter.toContentValues(log);
                    contentValues.put("account", accountId);
                    long id = database.insert("log", null, contentValues);
                    if (id == -1) {
                        result = false;
                        break;
                    }
                }
                if (result) {
                    database.setTransactionSuccessful();
                }
            } finally {
                database.endTransaction();
            }
        }
        return result;
    }

    @Override
    public IPreferenceHelper getPreferenceHelper() {
        return preferenceHelper;
    }

    /**
     * Deletes this account's logs with a timestamp at or before the given value, inclusive.
     * Returns true only when one or more rows were removed, so false also means nothing matched.
     */
    boolean deleteDeviceLogsBefore(Account account, long timestamp) {
        if (database == null) {
            return false;
        }
        String accountId = account.getUsername();
        synchronized (lock) {
            String[] whereArgs = new String[] {
                accountId, String.valueOf(timestamp)
            };
            int result = database.delete("log", 
                    "account = ? and timestamp <= ?", whereArgs);
            HMLog.debug(TAG, "deleteDeviceLogsAfterDate: " + timestamp + " result: " + result);
            return result > 0;
        }
    }
    
    /**
     * Both bounds are inclusive: a range from 100 to 200 removes logs at 100 and at 200. A range
     * with timeFrom greater than timeTo matches nothing and returns false.
     */
    boolean deleteDeviceLogsBetween(Account account, long timeFrom, long timeTo) {
        if (database == null) {
            return false;
        }
        String accountId = account.getUsername();
        synchronized (lock) {
            String[] whereArgs = new String[] {
                accountId, String.valueOf(timeFrom), String.valueOf(timeTo)
            };
            int result = database.delete(
                    "log", 
                    "account = ? and timestamp >= ? and timestamp <= ?", 
                    whereArgs);
            HMLog.debug(TAG, "deleteDeviceLogsBetweenDates: " + timeFrom + "-" + timeTo + " result: " + result);
            return result > 0;
        }
    }
    
    /**
     * Returns the device_order column for this username. The result is null when no row matches,
     * when the stored value is null or when there is no database. The finally block closes the
     * cursor on both the return path and the exception path.
     */
    String getDeviceOrder(Account account) {
        if (database == null) {
            return null;
        }
        String selection = "username = ?";
        String[] selectionArgs = new String[] {
            account.getUsername()
        };
        String column = "device_order";
        synchronized (lock) {
            Cursor cursor = database.query("account", new String[] { column }, 
                    selection, selectionArgs, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Checked only once a first row exists; two rows with the same username
                        // throw instead of returning either value.
                        if (cursor.getCount() > 1) {
                            throw new IllegalStateException("There are multiple active accounts instead of one!");
                        }
                        return cursor.getString(cursor.getColumnIndexOrThrow(column));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Finds the row whose active column equals 1, which is how the true written by
     * setActiveAccount is stored. Returns null when no account is active and throws
     * IllegalStateException when more than one is.
     */
    public Account getActiveAccount() {
        if (database == null) {
            return null;
        }
        
        Account account = null;
        String selection = "active = ?";
        String[] selectionArgs = new String[] {
            "1"
        };
        AccountConverter converter = ConverterCreator.createAccountConverter();
        synchronized (lock) {
            Cursor cursor = database.query("account", null, selection, 
                    selectionArgs, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        if (cursor.getCount() > 1) {
                            throw new IllegalStateException(
                                    "There are multiple active accounts instead of one!");
                        }
                        ContentValues contentValues = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                        account = converter.fromContentValues(contentValues);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return account;
    }
    
    /**
     * Reads the sole configuration row, or returns null when the table is empty; more than one row
     * throws IllegalStateException. saveConfiguration relies on this result to choose between
     * update and insert.
     */
    Configuration loadConfiguration() {
        if (database == null) {
            return null;
        }

        Configuration configuration = null;
        ConfigurationConverter converter = ConverterCreator.createConfigurationConverter();
        synchronized (lock) {
            Cursor cursor = database.query("config", null, null, null, 
                    null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        if (cursor.getCount() > 1) {
                            throw new IllegalStateException(
                                    "There are multiple application configurations!");
                        }
                        ContentValues contentValues = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                        configuration = converter.fromContentValues(contentValues);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return configuration;
    }
    
    /**
     * Returns one account's logs, newest first; queryDeviceLogs decides the null and empty cases.
     */
    List<DeviceLog> getDeviceLogs(Account account) {
        return queryDeviceLogs("account = ?", 
                new String[] {
                    account.getUsername()
                });
    }
    
    /**
     * Sorting by last_login descending puts the account with the largest last_login first; that
     * account need not be the active one. Returns null when no accounts exist.
     */
    public Account getLastLoginAccount() {
        if (database == null) {
            return null;
        }

        Account account = null;
        AccountConverter converter = ConverterCreator.createAccountConverter();
        synchronized (lock) {
            Cursor cursor = database.query(
                    "account", null, null, null, null, 
                    null, "last_login DESC");
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        ContentValues contentValues = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                        account = converter.fromContentValues(contentValues);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return account;
    }
}
