package com.dortevik.hm.ui.settings;

/**
 * Handles privacy policy clicks.
 */
public interface PrivacyPolicyClickListener {
    /**
     * Takes no arguments, so one implementation serves every place that raises it.
     */
    void onPrivacyPolicyClicked();
}
