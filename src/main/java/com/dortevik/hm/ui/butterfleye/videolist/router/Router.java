/*
 * Contract for opening a video, either from a list entry or by its id.
 */
package com.dortevik.hm.ui.butterfleye.videolist.router;

import com.dortevik.hm.core.models.VideoListEntry;

public interface Router {

    void openVideo(VideoListEntry videoEntry);

    void openVideoById(String id);
}
