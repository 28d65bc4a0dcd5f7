package com.dortevik.hm.ui.butterfleye.playback.player

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import androidx.media.AudioAttributesCompat
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Owns the ExoPlayer behind PlayerImpl. The player is built on the first load, wrapped in
 * AudioFocusWrapper and shown in the PlayerView; release saves window, position and
 * playWhenReady into PlayerState, and the next load starts from there.
 */
class PlayerHolder(
    private val context: Context,
    private val playerState: PlayerState,
    private val playerView: PlayerView
) {
    private var player: AudioFocusWrapper? = null

    private fun createPlayer(): AudioFocusWrapper {
        val audioAttributes = AudioAttributesCompat.Builder()
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MOVIE)
            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .build()
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val wrapper = AudioFocusWrapper(audioAttributes, audioManager, SimpleExoPlayer.Builder(context).build())
        playerView.player = wrapper
        return wrapper
    }

    fun load(uri: Uri, listener: com.google.android.exoplayer2.Player.EventListener) {
        val player = player ?: createPlayer().also { player = it }
        player.addListener(listener)
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
        player.seekTo(playerState.window, playerState.position)
        player.playWhenReady = playerState.isWhenReady
    }

    fun play() {
        player?.playWhenReady = true
    }

    fun pause() {
        player?.let {
            saveState(it)
            it.playWhenReady = false
        }
    }

    /**
     * Continues a player that is still held with the saved playWhenReady; after release it does
     * nothing until the next load.
     */
    fun resume() {
        player?.playWhenReady = playerState.isWhenReady
    }

    fun release(listener: com.google.android.exoplayer2.Player.EventListener) {
        player?.let {
            saveState(it)
            it.removeListener(listener)
            it.playWhenReady = false
            it.release()
            playerView.player = null
        }
        player = null
    }

    private fun saveState(player: AudioFocusWrapper) {
        playerState.window = player.currentWindowIndex
        playerState.position = player.currentPosition
        playerState.isWhenReady = player.playWhenReady
    }
}
