/*
 * Callback interface declaring one method, onDisclaimerAccepted, with no arguments or result.
 */
package com.dortevik.hm.ui.settings;

public interface ContactDisclaimerListener {
    void onDisclaimerAccepted();
}
