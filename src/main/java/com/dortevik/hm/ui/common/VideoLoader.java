/*
 * Plays a video bundled as an app resource on a loop inside a TextureView. The constructor builds
 * an android.resource URI from the package name and resource id, sets up a looping MediaPlayer and
 * registers itself as the view's surface listener. The first call to prepare starts asynchronous
 * preparation, and onPrepared then marks the player ready and starts playback; later calls restart
 * it if it is not playing. Separately, each time the view's texture becomes available it is
 * wrapped in a Surface that is handed to the player, and that Surface is released when the texture
 * is destroyed. release frees the player and clears the ready flag.
 */
package com.dortevik.hm.ui.common;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.dortevik.hm.utils.HMLog;

import java.io.IOException;

/**
 * Helper class for lazy loading video into texture view
 */
public class VideoLoader implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, TextureView.SurfaceTextureListener {
    private static final String TAG = "VideoLoader";
    private MediaPlayer mediaPlayer;
    private boolean isPrepared;
    private Surface surface;

    /**
     * An IOException from setDataSource is only logged, and the view listener is registered
     * anyway.
     */
    public VideoLoader(Context context, TextureView textureView, int videoResId){
        Uri mUri = Uri.parse("android.resource://"
                + context.getPackageName() + "/" + videoResId);

        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setLooping(true);
                mediaPlayer.setDataSource(context, mUri);
                mediaPlayer.setOnPreparedListener(this);
            }
        } catch (IOException e) {
            HMLog.error(TAG, "Error parsing video URI");
        }
        textureView.setSurfaceTextureListener(this);
    }

    private void startPlayback() {
        mediaPlayer.start();
    }

    /**
     * The ready flag decides whether this call starts preparation or resumes playback.
     */
    public void prepare() {
        if (!isPrepared) {
            try {
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e){
                HMLog.error(TAG, "Media player is not in regular state when method is called.");
            }
        } else {
            if (!mediaPlayer.isPlaying()) {
                startPlayback();
            }
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            HMLog.debug(TAG, "releaseMediaResource");
            mediaPlayer.release();
            mediaPlayer = null;
            isPrepared = false;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Resets the player and returns true to report the error as handled.
        mediaPlayer.reset();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        mediaPlayer = mp;
        startPlayback();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Releases the Surface that wrapped any earlier texture before wrapping the new one, so
        // only one is held at a time.
        if (surface != null) {
            surface.release();
        }
        surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the view release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
