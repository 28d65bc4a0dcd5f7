/*
 * Result callback for a video list request: it gets the loaded entries or an error message.
 */
package com.dortevik.hm.ui.butterfleye.videolist.interactor;

import com.dortevik.hm.core.models.VideoListEntry;

import java.util.List;

public interface VideoListCallback {
    void onVideosLoaded(List<? extends VideoListEntry> videos);
    void onVideosFailed(String error);
}
