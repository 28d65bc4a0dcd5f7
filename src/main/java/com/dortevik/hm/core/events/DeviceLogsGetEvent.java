/*
 * Network event that holds a list of DeviceLog entries, long start and end times and a filter
 * string, all assigned once in the constructor. The constructor takes them in the order logs,
 * start, end, filter, which differs from the order of the field declarations.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.DeviceLog;

import java.util.List;

public class DeviceLogsGetEvent extends BaseNetworkEvent {
    private long endTime;
    private String filter;
    private List<DeviceLog> logs;
    private long startTime;

    public DeviceLogsGetEvent(List<DeviceLog> logs, long startTime, long endTime, String filter) {
        this.logs = logs;
        this.startTime = startTime;
        this.endTime = endTime;
        this.filter = filter;
    }

    public List<DeviceLog> getLogs() {
        return this.logs;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getStartTime() {
        return this.startTime;
    }
}
