/*
 * Response event that wraps a list of video entries. The constructor accepts a list of any
 * VideoListEntry subtype and keeps that same list object, unchecked-cast to List<VideoListEntry>.
 */
package com.dortevik.hm.core.butterfleye.net.events;

import com.dortevik.hm.core.models.VideoListEntry;

import java.util.List;

public final class ButterfleyeVideoListEvent extends ButterfleyeResponseEvent {
    private final List<VideoListEntry> entries;

    public final List<VideoListEntry> getEntries() {
        return this.entries;
    }

    @SuppressWarnings("unchecked")
    public ButterfleyeVideoListEvent(List<? extends VideoListEntry> entries) {
        super();
        this.entries = (List<VideoListEntry>) entries;
    }
}
