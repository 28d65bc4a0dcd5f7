/*
 * Contract for updating the title and thumbnail of the video entry with the given key.
 */
package com.dortevik.hm.ui.butterfleye.videolist;

public interface VideoItemUpdate {
    void updateVideoItem(String key, String title, String thumbnail);
}
