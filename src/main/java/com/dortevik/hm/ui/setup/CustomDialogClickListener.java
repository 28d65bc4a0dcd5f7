/*
 * Callback a dialog calls on confirm; InitialSetupActivity implements it.
 */
package com.dortevik.hm.ui.setup;

public interface CustomDialogClickListener {
    void onDialogConfirmed();
}
