/*
 * Contract with one method, giving access to the IPreferenceHelper store.
 */
package com.dortevik.hm.core.interfaces;

public interface IStorageManager {
    IPreferenceHelper getPreferenceHelper();
}
