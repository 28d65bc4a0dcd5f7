/*
 * Callback through which the log list reports a clicked log item.
 */
package com.dortevik.hm.ui.log;

import com.dortevik.hm.core.models.DeviceLog;

public interface LogItemListener
{
    void onLogClicked(DeviceLog item);
}
