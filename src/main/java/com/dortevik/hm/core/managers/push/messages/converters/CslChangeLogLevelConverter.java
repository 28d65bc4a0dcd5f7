/*
 * Builds a log-level change message from the map's "log_level" entry, reading it directly rather
 * than through PushUtils, and returns null when that entry is absent.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.dortevik.hm.core.managers.push.messages.CslChangeLogLevelMessage;
import com.dortevik.hm.core.managers.push.messages.PushMessage;

import java.util.Map;

public class CslChangeLogLevelConverter implements PushConverter<Map<String, String>> {
    @Override
    public PushMessage convert(Map<String, String> message) {
        PushMessage pushMessage = null;

        String logLevelStr = message.get("log_level");
        if (logLevelStr != null) {
            // The text must be a base-ten integer, e.g. "3" gives level 3; anything else throws
            // NumberFormatException.
            int level = Integer.parseInt(logLevelStr);
            pushMessage = new CslChangeLogLevelMessage(level);
        }
        return pushMessage;
    }
}
