/*
 * Reads the "payload" and "type" entries of a push data map; unescapeNullPayload rewrites the
 * payload in place, turning each quoted "null" into a bare null, e.g. {"a":"null"} becomes
 * {"a":null}.
 */
package com.dortevik.hm.core.utils;

import java.util.Map;

public class PushUtils {
    public static void unescapeNullPayload(Map<String, String> data) {
        if (data.get("payload") != null) {
            String payload = data.get("payload").replace("\"null\"", "null");
            data.put("payload", payload);
        }
    }

    public static String getPayload(Map<String, String> data) {
        return data.get("payload");
    }

    public static String getType(Map<String, String> data) {
        return data.get("type");
    }
}
