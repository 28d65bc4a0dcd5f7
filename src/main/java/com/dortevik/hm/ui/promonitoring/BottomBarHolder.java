/*
 * Exposes a bottom bar's view and its cancel, confirm and secondary buttons to callers.
 */
package com.dortevik.hm.ui.promonitoring;

import android.view.View;
import android.widget.Button;

public interface BottomBarHolder {
    Button getCancelButton();
    Button getConfirmButton();
    View getBarView();

    Button getSecondaryButton();
}
