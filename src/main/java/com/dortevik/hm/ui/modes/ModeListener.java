/*
 * Callbacks a host activity provides for mode navigation, renaming and opening siren settings;
 * ModeDetailsFragment casts its context to this type.
 */
package com.dortevik.hm.ui.modes;

import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.SirenNotifications;

public interface ModeListener {
    void openModesList();
    void openModeEditor();
    void navigateBack();
    void renameMode(final Mode mode, final boolean newMode);
    void openSirenSettings(final Device device, final SirenNotifications notifications);
}
