package com.dortevik.hm.core.managers.storage.converters;

import android.content.ContentValues;

import com.dortevik.hm.core.models.DeviceLog;
import com.google.gson.Gson;

/**
 * Row of the log table: the log's time, by which rows are sorted and deleted, and the whole log
 * as JSON. StorageManager adds the owning account.
 */
public class LogConverter implements Converter<DeviceLog> {

    private final Gson gson = new Gson();

    public ContentValues toContentValues(DeviceLog log) {
        ContentValues values = new ContentValues();
        values.put("timestamp", log.getTime());
        values.put("data", gson.toJson(log));
        return values;
    }

    public DeviceLog fromContentValues(ContentValues values) {
        return gson.fromJson(values.getAsString("data"), DeviceLog.class);
    }
}
