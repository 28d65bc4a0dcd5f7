/*
 * Turns one DeviceLog into a group header that can hold further logs. The constructor takes over
 * the source log's time, types, mode, message, status, notifications, alert flag, links, ids and
 * properties, and addItem collects child logs in a list. Passing a comparator re-sorts the whole
 * list after each addition; passing null keeps insertion order.
 */
package com.dortevik.hm.ui.log.expand;

import com.dortevik.hm.core.models.DeviceLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ExpandedDeviceLog extends DeviceLog {

    /**
     * Child logs under this header. getItems hands out this same list, not a copy, so changes made
     * through it affect the group.
     */
    private final List<DeviceLog> items = new ArrayList<>();

    public ExpandedDeviceLog(DeviceLog log) {
        Intrinsics.checkNotNullParameter(log, "log");
        ExpandedDeviceLog expandedDeviceLog = this;
        expandedDeviceLog.setTime(log.getTime());
        expandedDeviceLog.setDeviceType(log.getDeviceType());
        expandedDeviceLog.setEventType(log.getEventType());
        expandedDeviceLog.setModeName(log.getModeName());
        expandedDeviceLog.setMessage(log.getMessage());
        expandedDeviceLog.setStatus(log.getStatus());
        expandedDeviceLog.setNotifications(log.getNotifications());
        expandedDeviceLog.setAlert(log.isAlert());
        expandedDeviceLog.setServiceLink(log.getServiceLink());
        expandedDeviceLog.setVideoLink(log.getVideoLink());
        expandedDeviceLog.setThumbnailLink(log.getThumbnailLink());
        expandedDeviceLog.setCameraId(log.getCameraId());
        expandedDeviceLog.setVideoId(log.getVideoId());
        expandedDeviceLog.setProperties(log.getProperties());
        expandedDeviceLog.setMode(log.getMode());
    }

    // Default-argument bridge: bit 2 of the mask means no comparator was passed.
    public static void addItem$default(ExpandedDeviceLog log, DeviceLog item, Comparator comparator, int mask, Object marker) {
        log.addItem(item, (mask & 2) != 0 ? null : comparator);
    }

    public final void addItem(DeviceLog item, Comparator<DeviceLog> comparator) {
        Intrinsics.checkNotNullParameter(item, "item");
        items.add(item);
        // With a comparator the new item is placed by sorting the full list, so every call costs a
        // complete sort.
        if (comparator != null) {
            Collections.sort(items, comparator);
        }
    }

    public final List<DeviceLog> getItems() {
        return items;
    }
}
