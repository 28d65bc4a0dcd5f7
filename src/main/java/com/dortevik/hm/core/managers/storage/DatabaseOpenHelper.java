package com.dortevik.hm.core.managers.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database with the tables StorageManager reads and writes: account, config and log.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "hm.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "username TEXT NOT NULL UNIQUE, password TEXT, active INTEGER NOT NULL DEFAULT 0, "
                + "last_login INTEGER NOT NULL DEFAULT 0, device_order TEXT)");
        db.execSQL("CREATE TABLE config (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "key TEXT, enabled INTEGER NOT NULL DEFAULT 0, level INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account TEXT NOT NULL, timestamp INTEGER NOT NULL, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
