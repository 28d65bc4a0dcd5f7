/*
 * Builds a test message whose timestamp comes from the "time_stamp" entry, falling back to the
 * current system time when that key is absent.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.managers.push.messages.TestPushMessage;

import java.util.Map;

/**
 * Test push converter
 *
 */
public class TestPushConverter implements PushConverter<Map<String, String>> {
    @Override
    public PushMessage convert(Map<String, String> message) {
        TestPushMessage pushMessage = new TestPushMessage();
        long currentTime = System.currentTimeMillis();
        // A present key must hold a decimal long, e.g. "1000" gives 1000; any other text makes
        // parseLong throw NumberFormatException.
        pushMessage.setTimestamp(message.containsKey("time_stamp") ?
                Long.parseLong(message.get("time_stamp")) :
                currentTime);
        return pushMessage;
    }
}
