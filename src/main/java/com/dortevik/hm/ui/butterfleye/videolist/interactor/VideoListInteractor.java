/*
 * Fetches a page of video entries starting at a time cursor and reports the result through the
 * callback.
 */
package com.dortevik.hm.ui.butterfleye.videolist.interactor;

public interface VideoListInteractor {
    void getVideos(long from, VideoListCallback callback);
}
