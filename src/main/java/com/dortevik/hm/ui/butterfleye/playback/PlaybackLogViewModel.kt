/*
 * Drives playback of one video. refresh passes the stored URL to the manager registered under
 * "butterfleye", asks the manager to reset the video, and publishes the resulting entry as
 * LiveData. The fragment must call the id and URL setters and inject a Player and a DetailsRouter
 * before refresh. This is because fetchVideoUrl uses the player, and resetVideo casts cameraId and
 * videoId to String and reports failures through the router. The player listener built here
 * reloads the stored URL on errors, and each successful reset replaces that URL.
 */
package com.dortevik.hm.ui.butterfleye.playback

import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.exoplayer2.ExoPlaybackException
import com.dortevik.hm.core.butterfleye.manager.ButterfleyeEventListener
import com.dortevik.hm.core.butterfleye.manager.ButterfleyeManager
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeResponseEvent
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeVideoResetEvent
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.VideoResetEntry
import com.dortevik.hm.ui.butterfleye.details.router.DetailsRouter
import com.dortevik.hm.ui.butterfleye.playback.player.Player
import com.dortevik.hm.ui.butterfleye.videolist.interactor.VideoResetCallback

class PlaybackLogViewModel : PlaybackViewModel() {

    private var videoUrl: String? = null
    private var videoId: String? = null
    private var cameraId: String? = null

    private lateinit var router: DetailsRouter

    /**
     * Posted from the reset callback; observers receive null when a successful reset event carried
     * no entry.
     */
    private val resetResult = MutableLiveData<VideoResetEntry>()

    private val statusMessage = ObservableField("")

    private fun fetchVideoUrl() {
        (ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager)
            .loginWithUsername(videoUrl ?: "", object : ButterfleyeEventListener {
                override fun onResponse(event: ButterfleyeResponseEvent) {
                    if (event.message.isNullOrBlank()) {
                        player.load(videoUrl ?: "")
                        // A null or blank message loads the current URL right away and resets with
                        // code 200; any other message passes the event's own code on to
                        // resetVideo.
                        resetVideo(code = 200)
                    } else {
                        resetVideo(code = event.code)
                    }
                }
            })
    }

    fun setVideoId(videoId: String) {
        this.videoId = videoId
    }

    fun setVideoUrl(videoUrl: String) {
        this.videoUrl = videoUrl
    }

    fun createPlayerListener(): com.google.android.exoplayer2.Player.EventListener {
        return object: com.google.android.exoplayer2.Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                playingState.set(playbackState == com.google.android.exoplayer2.Player.STATE_BUFFERING)

                loadingState.set(playbackState == com.google.android.exoplayer2.Player.STATE_ENDED)
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                // Reloads whichever URL is stored at that moment, which after a successful reset
                // is the reset entry's URL.
                videoUrl?.let { player.load(it) }
            }
        }
    }

    fun getResetResult(): LiveData<VideoResetEntry> {
        return resetResult
    }

    fun getStatusMessage(): ObservableField<String> {
        return statusMessage
    }

    fun refresh() {
        // The status message shows the player's current URL before the fetch starts.
        statusMessage.set(player.getUrl())

        playingState.set(true)

        fetchVideoUrl()
    }

    fun injectDependency(dependency: Any) {
        // Dispatches by type; a dependency that is neither a Player nor a DetailsRouter is not
        // stored by this method.
        when (dependency) {
            is Player -> setPlayer(dependency)
            is DetailsRouter -> this.router = dependency
        }
    }

    private fun resetVideo(code: Int) {
        // Worked cases: code 200, where the URL was already loaded, gives autoPlay false, so the
        // reset entry is only published; any other code gives true, and the entry's URL is loaded
        // as well.
        val autoPlay = code != 200
        (ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager)
            .saveAuth(cameraId as String, videoId as String, autoPlay,
                object : VideoResetCallback {
                    override fun onResetSuccess(entry: VideoResetEntry?) {
                        resetResult.postValue(entry)
                        // Stored so that a later player error reloads the new URL; a null entry
                        // leaves videoUrl null, and error reloads are then skipped.
                        videoUrl = entry?.videoUrl
                        when {
                            autoPlay && entry != null -> player.load(entry.videoUrl)
                        }
                    }

                    override fun onResetFailed(errorMessage: String) {
                        router.showError(errorMessage)
                    }
                }.wrapCallback())
    }

    /**
     * Adapts the typed reset callback to the manager's generic listener. Events other than
     * ButterfleyeVideoResetEvent are ignored, a blank message means success with the event's
     * entry, and any other message becomes the failure text.
     */
    private fun VideoResetCallback.wrapCallback(): ButterfleyeEventListener {
        return object : ButterfleyeEventListener {
            override fun onResponse(event: ButterfleyeResponseEvent) {
                if (event !is ButterfleyeVideoResetEvent) {
                    return
                }
                if (event.message.isBlank()) {
                    this@wrapCallback.onResetSuccess(event.entry)
                } else {
                    this@wrapCallback.onResetFailed(event.message)
                }
            }
        }
    }

    fun setCameraId(cameraId: String) {
        this.cameraId = cameraId
    }

    fun setDeviceId(id: Long) {
        id
    }
}
