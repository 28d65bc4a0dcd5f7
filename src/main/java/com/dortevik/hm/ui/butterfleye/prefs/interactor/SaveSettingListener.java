/*
 * Callback for saving a setting: it reports success or an error message.
 */
package com.dortevik.hm.ui.butterfleye.prefs.interactor;

public interface SaveSettingListener {
    void onSettingSaved();
    void onSettingSaveError(String error);
}
