package com.dortevik.hm.ui.butterfleye.prefs.interactor;

import g.f0.c.b_2;
import g.w;

/**
 * Settings are addressed by position; getSettingsCount gives how many positions there are.
 */
public interface SettingsInteractor {
    int getSettingsCount();
    void observeSetting(int pos, int def, int delay, b_2<? super Integer, w> callback);
    void saveSetting(int pos, SaveSettingListener listener);
    void loadSettings(GetSettingListener settingListener);
}
