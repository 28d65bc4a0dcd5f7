/*
 * Contract for indexed integer settings: it counts them, observes one with a default and a delay,
 * saves one by position, and loads them through listeners.
 */
package com.dortevik.hm.ui.butterfleye.prefs.interactor;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public interface SettingsInteractor {
    int getSettingsCount();
    void observeSetting(int pos, int def, int delay, Function1<? super Integer, Unit> callback);
    void saveSetting(int pos, SaveSettingListener listener);
    void loadSettings(GetSettingListener settingListener);
}
