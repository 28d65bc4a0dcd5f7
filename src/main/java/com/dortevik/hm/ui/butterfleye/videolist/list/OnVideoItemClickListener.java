/*
 * Receives the video entry whose list row was clicked.
 */
package com.dortevik.hm.ui.butterfleye.videolist.list;

import com.dortevik.hm.core.models.VideoListEntry;

public interface OnVideoItemClickListener {
    void onItemClick(VideoListEntry entry);
}
