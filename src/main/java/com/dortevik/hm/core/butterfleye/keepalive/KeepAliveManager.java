/*
 * Keeps at most one keep-alive task per camera id and attaches or detaches listeners on it. Every
 * add or remove first prunes tasks whose stream is ready, clearing their listeners, so a later add
 * for that camera creates a fresh task. clearAll drops every task whatever its state.
 */
package com.dortevik.hm.core.butterfleye.keepalive;

import com.dortevik.hm.ui.butterfleye.details.interactor.KeepAliveListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class KeepAliveManager {
    private Map<Long, KeepAliveTask> tasks = new LinkedHashMap<>();

    /**
     * Keeps only tasks whose stream is not ready and replaces the map, so tasks with a ready
     * stream are stopped and dropped.
     */
    private final void removeExpiredTasks() {
        Map copy = this.tasks;
        Map result = new LinkedHashMap();
        for (Map.Entry entry : (java.util.Set<Map.Entry>) copy.entrySet()) {
            KeepAliveTask task = (KeepAliveTask) entry.getValue();
            if (!task.isStreamReady()) {
                result.put(entry.getKey(), entry.getValue());
            } else {
                task.clearListeners();
            }
        }
        // Building a new map and swapping it in avoids removing entries while iterating; surviving
        // tasks keep their insertion order.
        this.tasks = result;
    }

    public final void removeListener(long cameraId, KeepAliveListener listener) {
        removeExpiredTasks();
        KeepAliveTask task = this.tasks.get(cameraId);
        // Cameras with no task, or whose task was just pruned, are ignored.
        if (task != null) {
            task.removeListener(listener);
        }
    }

    public final void addListener(long cameraId, String url, KeepAliveListener listener) {
        removeExpiredTasks();
        KeepAliveTask task;
        // A key mapped to null passes containsKey but then throws NullPointerException below.
        if (this.tasks.containsKey(cameraId)) {
            task = tasks.get(cameraId);
            if (task == null) {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            task = new KeepAliveTask(cameraId);
            this.tasks.put(cameraId, task);
        }
        // The URL is set on every add, so for an existing task the latest caller's URL replaces
        // the earlier one.
        task.setStreamUrl(url);
        task.addListener(listener);
    }

    public final void clearAll() {
        // Unlike pruning, listeners are cleared regardless of stream readiness before the map is
        // emptied.
        for (Map.Entry<Long, KeepAliveTask> entry : this.tasks.entrySet()) {
            KeepAliveTask task = entry.getValue();
            task.clearListeners();
        }
        this.tasks.clear();
    }
}
