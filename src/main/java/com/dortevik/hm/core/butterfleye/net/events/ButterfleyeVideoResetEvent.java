/*
 * Response event wrapping one VideoResetEntry, the same model that the reset-URL call returns, so
 * that a listener can receive it.
 */
package com.dortevik.hm.core.butterfleye.net.events;

import com.dortevik.hm.core.models.VideoResetEntry;

public final class ButterfleyeVideoResetEvent extends ButterfleyeResponseEvent {
    private final VideoResetEntry entry;

    public final VideoResetEntry getEntry() {
        return this.entry;
    }

    public ButterfleyeVideoResetEvent(VideoResetEntry entry) {
        super();
        this.entry = entry;
    }
}
