/*
 * Lets the host activity hear of back presses from the contacts screen.
 */
package com.dortevik.hm.ui.settings;

public interface NotificationContactsBackClickListener {
    public void onBackClick();
}
