/*
 * Callback interface with one notification that an upgrade is required.
 */
package com.dortevik.hm.ui.home;

public interface DarwinUpgradeListener {
    void onUpgradeRequired();
}
