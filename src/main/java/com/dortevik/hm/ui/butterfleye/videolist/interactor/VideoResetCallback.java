/*
 * Callback for a video reset request: it gets the reset entry or an error message.
 */
package com.dortevik.hm.ui.butterfleye.videolist.interactor;

import com.dortevik.hm.core.models.VideoResetEntry;

public interface VideoResetCallback {
    void onResetSuccess(VideoResetEntry entry);
    void onResetFailed(String error);
}
