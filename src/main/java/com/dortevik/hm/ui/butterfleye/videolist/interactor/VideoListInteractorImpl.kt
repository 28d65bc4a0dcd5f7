/*
 * Loads the video list entries for a device through the manager registered as "butterfleye" and
 * reports them to a VideoListCallback. getVideos looks up the manager, fetchVideos chooses which
 * manager request to make, and wrapCallback turns the VideoListCallback into the manager's event
 * listener. Any event that is not a ButterfleyeVideoListEvent is ignored, so the callback is not
 * called for it.
 */
package com.dortevik.hm.ui.butterfleye.videolist.interactor

import com.dortevik.hm.core.butterfleye.manager.ButterfleyeEventListener
import com.dortevik.hm.core.butterfleye.manager.ButterfleyeManager
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeResponseEvent
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeVideoListEvent
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.Device

class VideoListInteractorImpl(private val device: Device?) : VideoListInteractor {

    override fun getVideos(timestamp: Long, callback: VideoListCallback) {
        // The unchecked cast throws if the lookup returns null or a manager of another type.
        val manager = ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager
        fetchVideos(manager, timestamp, callback)
    }

    private fun fetchVideos(manager: ButterfleyeManager, timestamp: Long, callback: VideoListCallback) {
        // With no device, the same timestamp and wrapped callback go to startRecording instead of
        // getTimeline.
        if (device != null) {
            manager.getTimeline(device.deviceId, timestamp, wrapCallback(callback))
        } else {
            manager.startRecording(timestamp, wrapCallback(callback))
        }
    }

    private fun wrapCallback(callback: VideoListCallback) : ButterfleyeEventListener {
        return object: ButterfleyeEventListener {
            override fun onResponse(event: ButterfleyeResponseEvent?) {
                if (event !is ButterfleyeVideoListEvent) return
                val errorMessage = event.message
                // A blank message counts as success. If entries is null as well, neither callback
                // method is called.
                if (errorMessage.isBlank()) {
                    event.entries?.let {
                        callback.onVideosLoaded(it)
                    }
                } else {
                    callback.onVideosFailed(errorMessage)
                }
            }
        }
    }

}
