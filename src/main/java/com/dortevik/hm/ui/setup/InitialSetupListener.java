package com.dortevik.hm.ui.setup;

/**
 * Implemented by InitialSetupActivity, which goes home on finish and toggles its Next button.
 */
public interface InitialSetupListener {
    void onSetupFinished();

    void setNextEnabled(boolean enabled);
}
