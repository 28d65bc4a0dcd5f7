package com.dortevik.hm.ui.more;

/**
 * Implemented by the activity that hosts MoreFragment; opens the screen behind each entry.
 */
public interface MoreListener {

    void showAccount();

    void showShop();

    void showHelp();

    void showNotificationRecipients();

    void showSensorNotifications();

    void showSystemNotifications();

    void showSystemPreferences();

    void showNestPreferences();

    void showPinCodes();

    void showProMonitoring();
}
