/*
 * In-memory device cache: replaceDevices swaps in a new set of devices, and getDevices returns the
 * cached list as a success result without suspending.
 */
package com.dortevik.hm2.repository.device;

import com.dortevik.hm.core.models.Device;
import com.dortevik.hm2.core.entity.HSResponse;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

import kotlin.jvm.internal.Intrinsics;

public final class DevicesLocalRepository {
    private final List<Device> devices = new ArrayList<>();

    public Object getDevices(Continuation<? super HSResponse<? extends List<? extends Device>>> continuation) {
        return new HSResponse.Success<>(this.devices);
    }

    public final void replaceDevices(List<? extends Device> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        // Clearing first makes the cache hold exactly the new list, with no leftover or duplicated
        // devices.
        this.devices.clear();
        this.devices.addAll(list);
    }
}
