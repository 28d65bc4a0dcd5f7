/*
 * Wraps an ExoPlayer so that starting and stopping playback goes through Android audio focus. A
 * call to setPlayWhenReady requests or gives up focus instead of setting the flag directly. A
 * granted request, or a later change reported by the system, reaches the focus listener. The
 * listener then sets playWhenReady and the volume on the wrapped SimpleExoPlayer. The
 * hasAudioFocus flag is shared between requestFocus and the listener, and the same lazily built
 * AudioFocusRequest serves both request and abandon on API 26 and above.
 */
package com.dortevik.hm.ui.butterfleye.playback.player

import android.annotation.TargetApi
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import androidx.media.AudioAttributesCompat
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.PlayerMessage
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.dortevik.hm.utils.HMLog

/**
 * Every ExoPlayer member not overridden here is delegated to the wrapped player.
 */
class AudioFocusWrapper(
    private val audioAttributes: AudioAttributesCompat,
    private val audioManager: AudioManager,
    private val player: SimpleExoPlayer
) : ExoPlayer by player {

    /**
     * Set true when a request is granted, or set to the previous playWhenReady on a transient
     * loss, so the next AUDIOFOCUS_GAIN knows to resume; it is cleared again once that gain is
     * handled.
     */
    private var hasAudioFocus = false
    private val focusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                // Resumes at full volume if a request was just granted, a transient loss
                // interrupted playback, or the player was already set to play (which also undoes
                // ducking).
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // Resume playback
                    if (hasAudioFocus || player.playWhenReady) {
                        player.playWhenReady = true /* playWhenReady */
                        player.volume = 1f /* volumeMultiplier */
                    }
                    hasAudioFocus = false
                }
                AudioManager.AUDIOFOCUS_LOSS -> abandonFocus()
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    // Example: if the player was playing, the flag becomes true and playback
                    // pauses, so the following GAIN resumes it.
                    hasAudioFocus = player.playWhenReady
                    player.playWhenReady = false /* playWhenReady */
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    // Ducking lowers the volume to 0.2 only while the player is set to play; the
                    // next GAIN puts it back to 1.
                    if (player.playWhenReady) {
                        // Lower the volume
                        player.volume = 0.2f /* volumeMultiplier */
                    }
                }
            }
        }
    }
    /**
     * Lazy, so the builder that needs API 26 only runs on the API 26 path, and abandon reuses the
     * exact request that was granted.
     */
    private val audioFocusRequest: AudioFocusRequest by lazy { buildAudioFocusRequest() }

    @TargetApi(Build.VERSION_CODES.O)
    private fun buildAudioFocusRequest(): AudioFocusRequest {
        // The unwrap result is cast because the platform builder needs a framework
        // AudioAttributes.
        return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(audioAttributes.unwrap() as AudioAttributes)
            .setOnAudioFocusChangeListener(focusChangeListener)
            .build()
    }

    private fun requestAudioFocusApi26(): Int {
        return audioManager.requestAudioFocus(audioFocusRequest)
    }

    private fun abandonAudioFocusApi26(): Int {
        return audioManager.abandonAudioFocusRequest(audioFocusRequest)
    }

    private fun requestFocus() {
        // Below API 26 the listener and the legacy stream type of the attributes are passed
        // directly.
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestAudioFocusApi26()
        } else {
            audioManager.requestAudioFocus(
                focusChangeListener, /* focusChangeListener */
                audioAttributes.legacyStreamType,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Start playback.
            hasAudioFocus = true
            // The grant is pushed through the listener's GAIN branch. Because hasAudioFocus was
            // just set, the player starts at full volume even if it was not set to play.
            focusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        } else {
            // On denial the player state is left unchanged.
            HMLog.debug(TAG, "Playback not started: Audio focus request denied")
        }
    }

    private fun abandonFocus() {
        // Stop playback
        player.playWhenReady = false /* playWhenReady */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            abandonAudioFocusApi26()
        } else {
            audioManager.abandonAudioFocus(focusChangeListener)
        }
    }

    /**
     * The flag decides the focus action: true plays only if focus is granted, false pauses and
     * releases focus.
     */
    override fun setPlayWhenReady(audioFocusEnabled: Boolean) {
        // Request audio focus for playback
        if (audioFocusEnabled) {
            requestFocus()
        } else {
            abandonFocus()
        }
    }

    /**
     * These overrides pass straight through to the wrapped player, as the class delegation does
     * for the other members.
     */
    override fun createMessage(target: PlayerMessage.Target): PlayerMessage {
        return player.createMessage(target)
    }

    override fun seekTo(index: Int, position: Long) {
        player.seekTo(index, position)
    }

    override fun prepare(mediaSource: MediaSource) {
        player.prepare(mediaSource)
    }

    override fun prepare(mediaSource: MediaSource, resetPosition: Boolean, reset: Boolean) {
        player.prepare(mediaSource, resetPosition, reset)
    }

    override fun addListener(listener: Player.EventListener) {
        player.addListener(listener)
    }

    override fun getRendererType(i: Int): Int {
        return player.getRendererType(i)
    }

    override fun removeListener(listener: Player.EventListener) {
        player.removeListener(listener)
    }

    override fun getPlaybackParameters(): PlaybackParameters = player.playbackParameters

    /**
     * Reflects the focus handling, for example false after a transient loss or a denied request.
     */
    override fun getPlayWhenReady(): Boolean {
        return player.playWhenReady
    }

    override fun getCurrentTimeline(): Timeline = player.currentTimeline

    override fun getCurrentTrackSelections(): TrackSelectionArray = player.currentTrackSelections

    companion object {
        /**
         * Log tag used when a focus request is denied.
         */
        private val TAG = AudioFocusWrapper::class.java.simpleName
    }
}
