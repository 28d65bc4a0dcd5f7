/*
 * Contract for a typed key-value store: each getter takes a default value, each put or remove
 * returns a boolean, and there is a separate commit step and an isInitialized check.
 */
package com.dortevik.hm.core.interfaces;

import java.util.Set;

public interface IPreferenceHelper {

    boolean containsKey(String key);

    boolean putString(String key, String value);

    String getString(String key, String defValue);

    boolean putInt(String key, int value);

    int getInt(String key, int defValue);

    boolean putLong(String key, long value);

    long getLong(String key, long defValue);

    boolean putBoolean(String key, boolean value);

    boolean getBoolean(String key, boolean defValue);

    boolean putStringSet(String key, Set<String> value);

    Set<String> getStringSet(String key, Set<String> defValue);

    boolean remove(String key);

    void commit();

    boolean isInitialized();
}
