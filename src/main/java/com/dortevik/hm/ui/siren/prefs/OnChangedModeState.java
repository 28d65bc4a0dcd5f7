package com.dortevik.hm.ui.siren.prefs;

import com.dortevik.hm.core.models.Mode;

/**
 * Callback for a change to a mode's exit delay state.
 */
public interface OnChangedModeState {
    /**
     * Called when the checked state of a SirenMode has changed.
     *
     * @param mode The mode for which the checked state has changed.
     */
    void onModeChanged(Mode mode);
}
