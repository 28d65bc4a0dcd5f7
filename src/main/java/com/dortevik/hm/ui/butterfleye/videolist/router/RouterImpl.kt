/*
 * Handles navigation for the video list screen by casting the given context. openVideoById needs
 * an AppCompatActivity and openVideo needs a VideoDeviceDetailsListener, and each cast throws
 * ClassCastException otherwise.
 */
package com.dortevik.hm.ui.butterfleye.videolist.router

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.dortevik.hm.R
import com.dortevik.hm.core.models.VideoListEntry
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.device.VideoDeviceDetailsListener

class RouterImpl(
        private val context: Context) : Router {

    /**
     * Shows a dialog built from the connection-error string, the videoId, an OK label and a null
     * argument, using the default click listener.
     */
    override fun openVideoById(videoId: String) {
        val message = context.getString(R.string.error_dlg_title_connection_error)
        MaterialDialogFragment.createDialogWithListener(message,
                videoId,
                context.getString(R.string.ok),
                null,
                MaterialDialogFragment.DefaultClickDialogListener()).apply {
            showDialog((context as AppCompatActivity).supportFragmentManager)
        }
    }

    override fun openVideo(entry: VideoListEntry) {
        (context as VideoDeviceDetailsListener).onVideoEntrySelected(entry)
    }

}
