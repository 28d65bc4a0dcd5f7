/*
 * Contract for siren handling: loading a device's siren modes by id, stopping the siren, passing
 * notification settings and applying a CommonArray of trigger states.
 */
package com.dortevik.hm.core.interfaces;

import com.dortevik.hm.core.models.CommonArray;
import com.dortevik.hm.core.models.SirenNotifications;
import com.dortevik.hm.core.models.SirenTriggerState;

public interface ISirenManager {

    void loadSirenModes(long devId);

    void stopSiren();

    void notifySiren(SirenNotifications notifications);

    void updateSirenStates(CommonArray<SirenTriggerState> data);
}
