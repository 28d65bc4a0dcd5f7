/*
 * Relays a switch toggle: it stores the new checked state as the exit-delay flag of the bound
 * Mode, then hands that same Mode to the OnChangedModeState callback. setMode must run before any
 * toggle, since onCheckedChanged dereferences the mode.
 */
package com.dortevik.hm.ui.siren.prefs;

import android.widget.CompoundButton;

import com.dortevik.hm.core.models.Mode;

public final class CheckListener implements CompoundButton.OnCheckedChangeListener {

    private final OnChangedModeState onChangedListener;
    public Mode mode;

    public CheckListener(OnChangedModeState onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getMode().setExitDelayEnabled(isChecked);
        onChangedListener.onModeChanged(getMode());
    }
}
