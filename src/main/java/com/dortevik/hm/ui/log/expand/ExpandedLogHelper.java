/*
 * Decides whether a page of device logs is mostly consecutive events from one motion device type,
 * using the motion type list from ExpandedLogAdapter's companion. It keeps no state and is reached
 * through its single shared instance.
 */
package com.dortevik.hm.ui.log.expand;

import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ExpandedLogHelper {

    public static final ExpandedLogHelper instance = new ExpandedLogHelper();

    private ExpandedLogHelper() {
    }

    // A full page of 20 logs needs collapsing when fewer than 5 of them break a run of
    // neighbouring logs that share one of the adapter's motion device types.
    public final boolean needsCollapse(List<? extends DeviceLog> logs) {
        Intrinsics.checkNotNullParameter(logs, "logs");
        boolean needsCollapse = false;
        // A list that is not exactly 20 long returns false, so shorter pages never collapse.
        if (logs.size() == 20) {
            ArrayList<Device.Type> motionTypes = ExpandedLogAdapter.Companion.getMOTION_TYPES();
            int count = 0;
            int size = logs.size();
            // Walks the 19 neighbour pairs of a 20-log page. A pair counts when both logs share a
            // device type that is also in the motion list.
            for (int i = 1; i < size; i++) {
                Device.Type motionTypeA = logs.get(i - 1).getDeviceType();
                Device.Type motionTypeB = logs.get(i).getDeviceType();
                if (motionTypeA == motionTypeB) {
                    Iterator<Device.Type> iterator = motionTypes.iterator();
                    Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        Device.Type motionType = iterator.next();
                        Intrinsics.checkNotNullExpressionValue(motionType, "next(...)");
                        if (motionTypeB == motionType) {
                            count++;
                            break;
                        }
                    }
                }
            }
            // This is true only for 16 or more counted pairs. With 17 pairs, 20 - 17 = 3 < 5 gives
            // true; with 15 pairs the result is 5, which is not below 5.
            if (20 - count < 5) {
                needsCollapse = true;
            }
        }
        return needsCollapse;
    }
}
