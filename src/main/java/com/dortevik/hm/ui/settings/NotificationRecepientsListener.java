/*
 * Declares one callback, onRecipientsUpdated, with no arguments or result.
 */
package com.dortevik.hm.ui.settings;

public interface NotificationRecepientsListener {
    void onRecipientsUpdated();
}
