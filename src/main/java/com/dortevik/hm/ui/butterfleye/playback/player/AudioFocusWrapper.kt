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
 * Routes audio focus requests and releases through the platform AudioManager and passes every
 * other player call straight to the wrapped player.
 */
class AudioFocusWrapper(
    private val audioAttributes: AudioAttributesCompat,
    private val audioManager: AudioManager,
    private val player: SimpleExoPlayer
) : ExoPlayer {

    /**
     * Set while a transient loss pauses playback that was running, so a later gain knows to
     * resume; requestFocus also sets it just before the synthetic gain.
     */
    private var hasAudioFocus = false
    private val focusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // Resume playback
                    if (hasAudioFocus || player.j()) {
                        player.a(true /* playWhenReady */)
                        player.a(1f /* volumeMultiplier */)
                    }
                    // Cleared on every gain so a stale flag cannot resume playback on a later
                    // gain.
                    hasAudioFocus = false
                }
                // A permanent loss pauses and gives up focus instead of waiting for a gain that
                // may never come.
                AudioManager.AUDIOFOCUS_LOSS -> abandonFocus()
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    // Records j() before pausing, so the next gain resumes only if playback was
                    // running.
                    hasAudioFocus = player.j()
                    player.a(false /* playWhenReady */)
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    // Ducking lowers the volume to 20% instead of pausing; the following gain
                    // restores it to 1.
                    if (player.j()) {
                        // Lower the volume
                        player.a(0.2f /* volumeMultiplier */)
                    }
                }
            }
        }
    }
    /**
     * Built lazily because AudioFocusRequest exists only on API 26 and up; the same instance must
     * be reused so abandon matches request.
     */
    private val audioFocusRequest: AudioFocusRequest by lazy { buildAudioFocusRequest() }

    @TargetApi(Build.VERSION_CODES.O)
    private fun buildAudioFocusRequest(): AudioFocusRequest {
        return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(audioAttributes.c() as AudioAttributes)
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
        // API 26+ uses the request object; older levels pass the listener, the stream type from
        // the attributes and the gain type directly.
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestAudioFocusApi26()
        } else {
            audioManager.requestAudioFocus(
                focusChangeListener, /* focusChangeListener */
                audioAttributes.a(),
                AudioManager.AUDIOFOCUS_GAIN
            )
        }

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Start playback.
            hasAudioFocus = true
            // A granted request triggers no callback, so the gain branch is run by hand to start
            // playback at full volume.
            focusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        } else {
            HMLog.debug(TAG, "Playback not started: Audio focus request denied")
        }
    }

    /**
     * Pauses before releasing focus so playback does not continue without focus.
     */
    private fun abandonFocus() {
        // Stop playback
        player.a(false /* playWhenReady */)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            abandonAudioFocusApi26()
        } else {
            audioManager.abandonAudioFocus(focusChangeListener)
        }
    }

    /**
     * True asks for focus and starts playback if granted; false pauses and releases focus.
     */
    override fun a(audioFocusEnabled: Boolean) {
        // Request audio focus for playback
        if (audioFocusEnabled) {
            requestFocus()
        } else {
            abandonFocus()
        }
    }

    override fun a(target: PlayerMessage.Target): PlayerMessage {
        return player.a(target)
    }

    override fun a() {
        player.a()
    }

    override fun a(value: Int) {
        player.a(value)
    }

    override fun a(index: Int, position: Long) {
        player.a(index, position)
    }

    override fun a(mediaSource: MediaSource) {
        player.a(mediaSource)
    }

    override fun a(mediaSource: MediaSource, resetPosition: Boolean, reset: Boolean) {
        player.a(mediaSource, resetPosition, reset)
    }

    override fun a(listener: Player.EventListener) {
        player.a(listener)
    }

    override fun b(i: Int): Int {
        return player.b(i)
    }

    override fun b(): ExoPlaybackException = player.b()

    override fun b(listener: Player.EventListener) {
        player.b(listener)
    }

    override fun b(value: Boolean) {
        player.b(value)
    }

    override fun c(value: Boolean) {
        player.c(value)
    }

    override fun d(): PlaybackParameters = player.d()

    /**
     * Returns the wrapped player rather than this wrapper, so calls through it skip the focus
     * handling.
     */
    override fun e(): Player.d_2 {
        player.e()
        return player
    }

    override fun f(): Boolean {
        return player.f()
    }

    override fun g(): Long {
        return player.g()
    }

    override fun h(): Int {
        return player.h()
    }

    override fun i(): Long {
        return player.i()
    }

    override fun j(): Boolean {
        return player.j()
    }

    override fun k(): Int = player.k()

    override fun l(): Int {
        return player.l()
    }

    override fun m(): Int = player.m()

    override fun n(): Int {
        return player.n()
    }

    override fun o(): Int {
        return player.o()
    }

    override fun p(): Long {
        return player.p()
    }

    override fun q(): Timeline = player.q()

    override fun r(): Boolean = player.r()

    override fun s(): Int {
        return player.s()
    }

    override fun t(): TrackSelectionArray = player.t()

    override fun u(): Long {
        return player.u()
    }

    /**
     * Same as e(): the wrapped player is returned, not this wrapper.
     */
    override fun v(): Player.c_2 {
        player.v()
        return player
    }

    companion object {
        private val TAG = AudioFocusWrapper::class.java.simpleName
    }
}
