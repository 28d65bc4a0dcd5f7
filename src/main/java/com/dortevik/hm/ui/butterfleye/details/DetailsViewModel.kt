/*
 * Drives live playback of one device's stream. The fragment must first hand over the device, the
 * interactors and the router through injectDependency, because the lateinit fields throw until
 * they are set. loadStreamUrl either plays a stored URL at once or waits for the KeepAliveListener
 * callbacks to supply one, and each timed load arms a 30-second timeout. Keep-alive callbacks
 * reach the router and player through runnables posted to handler. The player listener pauses or
 * registers the device, and pause and stopPlayback undo the registration and the timer.
 */
package com.dortevik.hm.ui.butterfleye.details

import android.os.CountDownTimer
import android.os.Handler
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player.EventListener
import com.dortevik.hm.core.butterfleye.keepalive.StorageUrls
import com.dortevik.hm.core.butterfleye.manager.ButterfleyeManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.Device
import com.dortevik.hm.databinding.FragmentButterfleyeDeviceDetailsBinding
import com.dortevik.hm.ui.butterfleye.details.interactor.ButterfleyeSyncInteractor
import com.dortevik.hm.ui.butterfleye.details.interactor.KeepAliveInteractor
import com.dortevik.hm.ui.butterfleye.details.interactor.KeepAliveListener
import com.dortevik.hm.ui.butterfleye.details.interactor.SyncListener
import com.dortevik.hm.ui.butterfleye.details.router.DetailsRouter
import com.dortevik.hm.ui.butterfleye.playback.PlaybackViewModel
import com.dortevik.hm.ui.butterfleye.playback.player.Player
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.device.VideoDeviceDetailsListener
import com.dortevik.hm.utils.HMLog

class DetailsViewModel : PlaybackViewModel(), KeepAliveListener {

    private lateinit var router: DetailsRouter

    /**
     * Volatile so that a URL stored by a keep-alive callback is visible to the runnable posted to
     * handler that reads it.
     */
    @Volatile
    private lateinit var streamUrl: String

    private lateinit var syncInteractor: ButterfleyeSyncInteractor

    private lateinit var keepAliveInteractor: KeepAliveInteractor

    private var videoListener: VideoDeviceDetailsListener? = null

    /**
     * The device from which stream is needed to be extracted
     */
    private lateinit var device: Device

    /**
     * Carries no payload: postValue(null) only signals observers that a reload is wanted.
     */
    private val reloadEvent = MutableLiveData<Void>()

    val timeoutState: LiveData<Boolean> get() = _timeoutState
    val reloadState: LiveData<Void> get() = reloadEvent

    private val _bufferingState = MutableLiveData<Boolean>()
    val loadingState2: LiveData<Boolean> get() = _loadingState2
    val bufferingState: LiveData<Boolean> get() = _bufferingState
    private val _loadingState2 = MutableLiveData<Boolean>()
    private val _timeoutState = MutableLiveData<Boolean>()
    /**
     * Cleared on each loadStreamUrl and set when the player first reaches the ready state; the
     * timeout posts only while it is still false.
     */
    var playbackFinished: Boolean = false
    /**
     * Makes onKeepAlive navigate back at most once; nothing in this class resets it.
     */
    @Volatile
    private var stallNotified: Boolean = false
    /**
     * Counts keep-alive timeouts until resetRetryCount; the counter goes 0, 1, 2, and the third
     * timeout, seeing 2, stops playback.
     */
    private var retryCount: Int = 0
    /**
     * Pairs registerDevice's syncDevice call with a single stopRecording call, so neither repeats.
     */
    private var registered = false

    /**
     * Dispatches on the runtime type, and the first matching branch wins; an object of any other
     * type is silently ignored.
     */
    fun injectDependency(obj: Any) {
        when (obj) {
            is Player -> setPlayer(obj)
            is ButterfleyeSyncInteractor -> syncInteractor = obj
            is KeepAliveInteractor -> keepAliveInteractor = obj
            is VideoDeviceDetailsListener -> videoListener = obj
            is DetailsRouter -> router = obj
            is Device -> device = obj
            is FragmentButterfleyeDeviceDetailsBinding -> {
                obj.setViewModel(this)
            }
        }
    }

    fun loadStreamUrl() {
        playbackFinished = false
        playingState.set(true)
        _bufferingState.postValue(false)
        streamUrl = StorageUrls.getInstance().getUrl(device.getDeviceId())
        // No stored URL yet: wait for the camera to wake up and report one
        if (streamUrl.isEmpty()) {
            keepAliveInteractor.stopKeepAliveFor(streamUrl)
            keepAliveInteractor.startKeepAliveFor(this, streamUrl)
        } else loadUrl(streamUrl)
    }

    /**
     * Any earlier timer is cancelled first, so at most one timeout is pending; the duration and
     * the tick interval are both 30000 ms.
     */
    private fun startTimeout() {
        cancelTimeout()
        timeoutTimer = object : CountDownTimer(30 * 1000, 30 * 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                if (!playbackFinished) {
                    _timeoutState.postValue(playbackFinished)
                }
            }
        }
        timeoutTimer?.start()
    }

    private fun cancelTimeout() {
        timeoutTimer?.cancel()
        // cancel() stops the timer, so no timeout state is posted for a cancelled timer.
        timeoutTimer = null
    }

    fun restartPlayback() {
        resetPlayer()
    }

    private var timeoutTimer: CountDownTimer? = null

    /**
     * The no-argument Handler binds to the looper of the thread that built the view model, so
     * posted runnables run on that thread.
     */
    private var handler = Handler()


    /**
     * Playback is torn down right away, while the router call is posted to handler's thread.
     */
    private fun reportError(message: String) {
        stopPlayback()
        playingState.set(false)
        handler.post(object : Runnable {
            override fun run() {
                router.showError(message)
            }
        })
    }

    override fun onKeepAlive(deviceId: Long) {
        if (stallNotified) return
        stallNotified = true
        handler.post(object : Runnable {
            override fun run() {
                router.navigateBack()
            }
        })
    }

    /**
     * Only the first reported URL is used; once streamUrl is non-empty, later messages are
     * ignored.
     */
    override fun onKeepAliveWithMessage(deviceId: Long, streamUrl: String) {
        HMLog.debug(TAG, "onAwaken received $deviceId")
        if (this.streamUrl.isNotEmpty()) return
        this.streamUrl = streamUrl
        handler.post(object : Runnable {
            override fun run() {
                loadUrl(this@DetailsViewModel.streamUrl)
            }
        })
        keepAliveInteractor.startKeepAlive(this)
    }

    /**
     * The first two timeouts only increment retryCount; from then on, each timeout shows loading,
     * stops playing and tears playback down.
     */
    override fun onKeepAliveTimeout(deviceId: Long) {
        if (retryCount >= 2) {
            _loadingState2.postValue(true)
            keepAliveInteractor.startKeepAlive(this)
            playingState.set(false)
            stopPlayback()
        } else {
            retryCount++
        }
    }

    override fun onKeepAliveWithCode(deviceId: Long, message: String, code: Int?) {
        // A 401 stops playback and shows a dialog whose dismissal emits reloadEvent; the listed
        // codes end in reportError, and every other code, null included, is only logged.
        if (code != null && code == 401) {
            stopPlayback()
            HMLog.debug(TAG, "onUnauthorized received $deviceId")
            handler.post {
                router.showDialog(
                        object : MaterialDialogFragment.OnDialogDismissListener {
                            override fun onDismissed(dialogFragment: DialogFragment?) {
                                reloadEvent.postValue(null)
                            }
                        })
            }
        } else if (code != null && code == 6011) {
            HMLog.debug(TAG, "$message $deviceId")
        } else if (code != null && (code == 6009 || code == 6005 || code == 1001)) {
            reportError(message)
        } else {
            HMLog.debug(TAG, "$message $deviceId")
        }
    }

    fun setLoading(isLoading: Boolean) {
        // Uses setValue rather than postValue, so LiveData requires this call on the main thread.
        _loadingState2.value = isLoading
    }

    /**
     * Unlike playStream, this load also arms the timeout.
     */
    override fun loadUrl(playbackUrl: String) {
        super.loadUrl(streamUrl)
        startTimeout()
    }

    /**
     * Reloads without starting a timer; the player error handler retries through here on every
     * error.
     */
    fun playStream() {
        super.loadUrl(streamUrl)
    }

    fun resetRetryCount() {
        retryCount = 0
    }

    /**
     * These three notifiers pass the current device to the optional listener and do nothing if
     * none was injected.
     */
    fun notifyDeviceUpdated() {
        videoListener?.onDeviceUpdated(device)
    }

    fun notifyDeviceOpened() {
        videoListener?.onDeviceOpened(device)
    }

    fun notifyVideoDeviceOpened() {
        videoListener?.onDeviceChanged(device)
    }

    fun stopKeepAlive() {
        keepAliveInteractor.startKeepAlive(this)
        keepAliveInteractor.clear()
        // stopRecording runs here only while registered; the flag is cleared so unregisterDevice
        // called next does not run it again.
        if (registered) {
            registered = false
            val butterfleyeManager = ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager
            butterfleyeManager.stopRecording(device.deviceId)
        }
    }

    /**
     * After the base stop, the keep-alive and the device registration are released and the timer
     * is cancelled, so no timeout fires after the stop.
     */
    override fun stopPlayback() {
        super.stopPlayback()
        stopKeepAlive()
        unregisterDevice()
        cancelTimeout()

    }

    /**
     * Both outcomes of the sync leave the screen; a failure also shows the reported message.
     */
    fun startSync() {
        router.showProgressDialog(null)
        syncInteractor.syncDevice(device, object : SyncListener {
            override fun onSyncComplete() {
                router.navigateBack()
            }

            override fun onSyncFailed(s: String?) {
                router.navigateBack()
                router.showError(s)
            }
        })
    }

    /**
     * Pausing also unregisters the device and drops the timer.
     */
    override fun pause() {
        super.pause()
        unregisterDevice()
        cancelTimeout()
    }

    /**
     * Idempotent: repeated ready events call syncDevice once until unregisterDevice clears the
     * flag.
     */
    private fun registerDevice() {
        if (registered) return
        val butterfleyeManager = ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager
        butterfleyeManager.syncDevice(device.deviceId)
        registered = true
    }

    private fun unregisterDevice() {
        if (registered) {
            registered = false
            val butterfleyeManager = ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager
            butterfleyeManager.stopRecording(device.deviceId)
        }
    }

    fun createPlayerListener(): EventListener {
        return object : EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                playStream()
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // 2 = buffering, 3 = ready, 4 = ended
                playingState.set(playbackState == 2)
                // loadingState is true only once playback has ended.
                loadingState.set(playbackState == 4)
                // The first ready event, with playbackFinished still false, always takes the pause
                // branch and posts bufferingState true; a later ready event with playWhenReady
                // true registers the device.
                if (playbackState == 3) {
                    if (!playbackFinished || !playWhenReady) {
                        playbackFinished = true
                        _bufferingState.postValue(true)
                        pause()
                        cancelTimeout()
                    } else {
                        registerDevice()
                    }
                }

                HMLog.debug(TAG, " state - " + playbackState.toString()
                        + "  playWhenReady " + playWhenReady)
            }
        }
    }

    companion object {
        /**
         * Log tag shared by all debug output of this class.
         */
        private val TAG = DetailsViewModel::class.java.simpleName
    }
}
