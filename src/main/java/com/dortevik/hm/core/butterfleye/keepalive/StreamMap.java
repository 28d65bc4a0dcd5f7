/*
 * Exposes one static, insertion-ordered map from a long key to an integer; the static getter and
 * the singleton's getStreams return that same map, without locking.
 */
package com.dortevik.hm.core.butterfleye.keepalive;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StreamMap {

    private static final Map<Long, Integer> streams = new LinkedHashMap<>();
    public static final StreamMap INSTANCE;

    public static Map<Long, Integer> getInstance() {
        return streams;
    }

    public final Map<Long, Integer> getStreams() {
        return streams;
    }

    private StreamMap() {
    }

    static {
        INSTANCE = new StreamMap();
    }
}
