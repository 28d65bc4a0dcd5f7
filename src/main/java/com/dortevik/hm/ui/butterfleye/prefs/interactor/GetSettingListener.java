/*
 * Callback for reading one setting: it gets the integer value or an error message.
 */
package com.dortevik.hm.ui.butterfleye.prefs.interactor;

public interface GetSettingListener {
    void onSettingRead(int value);
    void onSettingError(String error);
}
