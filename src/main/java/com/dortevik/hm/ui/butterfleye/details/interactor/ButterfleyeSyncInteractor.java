/*
 * Declares a general sync and a sync for one Device, both reporting their outcome through a
 * SyncListener.
 */
package com.dortevik.hm.ui.butterfleye.details.interactor;

import com.dortevik.hm.core.models.Device;

public interface ButterfleyeSyncInteractor {

    void sync(SyncListener listener);

    void syncDevice(Device device, SyncListener listener);

}
