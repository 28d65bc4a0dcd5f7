package com.dortevik.hm.core.managers.storage.converters;

import android.content.ContentValues;

import com.dortevik.hm.core.models.internal.Configuration;

/**
 * Row of the config table. The row id comes back as the configuration's timestamp, which is how
 * StorageManager addresses the row.
 */
public class ConfigurationConverter implements Converter<Configuration> {

    public ContentValues toContentValues(Configuration configuration) {
        ContentValues values = new ContentValues();
        values.put("key", configuration.getKey());
        values.put("enabled", configuration.isEnabled());
        values.put("level", configuration.getLevel());
        return values;
    }

    public Configuration fromContentValues(ContentValues values) {
        Configuration configuration = new Configuration();
        Long id = values.getAsLong("_id");
        configuration.setTimestamp(id != null ? id : 0);
        configuration.setKey(values.getAsString("key"));
        Integer enabled = values.getAsInteger("enabled");
        configuration.setEnabled(enabled != null && enabled != 0);
        Integer level = values.getAsInteger("level");
        configuration.setLevel(level != null ? level : 0);
        return configuration;
    }
}
