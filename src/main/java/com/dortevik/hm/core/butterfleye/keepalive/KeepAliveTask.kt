/*
 * Keeps one camera session alive on a background thread and reports each result to the registered
 * listeners. Adding the first listener starts a loop thread. Removing the last listener, or
 * clearing them all, only lowers the running flag, so the loop ends at its next check. Each pass
 * sends a keep-alive with the device id and the Firebase instance id, then tells listeners the
 * device is alive. If no stream url is held yet, the pass fetches one, stores it in StorageUrls
 * and delivers it once. Error statuses become listener callbacks, and a 401 ends the loop.
 */
package com.dortevik.hm.core.butterfleye.keepalive

import com.google.firebase.iid.FirebaseInstanceId
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.managers.WebApiManager
import com.dortevik.hm.core.managers.net.exception.Network400Exception
import com.dortevik.hm.core.managers.net.exception.Network401Exception
import com.dortevik.hm.core.managers.net.exception.Network500Exception
import com.dortevik.hm.core.managers.net.exception.NetworkException
import com.dortevik.hm.ui.butterfleye.details.interactor.KeepAliveListener
import com.dortevik.hm.utils.HMLog
import java.io.IOException
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

class KeepAliveTask(private val deviceId: Long) {

    /**
     * Set by start and cleared by stop. The loop checks it before each pass, and addListener reads
     * it to decide whether a new thread is needed.
     */
    private val running = AtomicBoolean()
    /**
     * Read through isStreamReady; set after a url is delivered and again when the current loop
     * exits.
     */
    private val streamReady = AtomicBoolean()
    /**
     * Becomes true after the first successful keep-alive and is never reset in this class.
     */
    private val keepAliveOk = AtomicBoolean()

    /**
     * Starts as an empty string, which hasStreamUrl treats like null, so the first successful pass
     * fetches a url. A non-empty url given through setStreamUrl before that is never delivered,
     * because only a fetch in the loop sets the delivery flag.
     */
    @Volatile
    private var streamUrl: String? = ""

    /**
     * A set ignores duplicate listeners, and iterating it still needs its lock, which is why
     * notifications copy it first.
     */
    private val listeners = Collections.synchronizedSet<KeepAliveListener>(HashSet())

    /**
     * Identifies the current loop thread; once a newer start replaces it, the older thread sees
     * the mismatch and leaves its loop.
     */
    @Volatile
    private var loopThread: Thread? = null

    /**
     * Copies the set under its lock, so callbacks run without holding that lock and may add or
     * remove listeners.
     */
    private fun snapshotListeners(): List<KeepAliveListener> = synchronized(listeners) { listeners.toList() }

    fun addListener(listener: KeepAliveListener) {
        this.listeners.add(listener)
        // If stop was called but the old thread has not yet exited, a new thread is still started;
        // the old one then exits because loopThread no longer refers to it.
        if (!running.get()) {
            start()
        }
    }

    fun clearListeners() {
        this.listeners.clear()
        // Only lowers the flag, so a keep-alive call already in progress finishes first.
        stop()
    }

    fun removeListener(listener: KeepAliveListener) {
        this.listeners.remove(listener)
        // Also calls stop when the listener was absent and the set was already empty.
        if (listeners.isEmpty()) {
            stop()
        }
    }

    private fun start() {
        running.set(true)
        // The thread is created unstarted so that loopThread is assigned before the loop first
        // compares against it.
        val t = thread(start = false) { runKeepAliveLoop() }
        loopThread = t
        t.start()
    }

    fun isStreamReady(): Boolean = streamReady.get()

    fun isKeepAliveOk(): Boolean = keepAliveOk.get()

    private fun stop() {
        running.set(false)
    }

    fun setStreamUrl(url: String?) {
        this.streamUrl = url
    }

    companion object {
        private val logTag = KeepAliveTask::class.java.simpleName
        /**
         * Read once, when the companion is initialized, and sent with every keep-alive of every
         * instance.
         */
        private val firebaseId = FirebaseInstanceId.getInstance().id
    }

    private fun runKeepAliveLoop() {

        val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
        // Reset after the url is notified, so each fetched url is delivered once
        var needRetrieveUrl = false

        // The identity check lets a replaced thread exit even while running is still true.
        while (running.get() && loopThread === Thread.currentThread()) {

            HMLog.debug(logTag, "Keep-alive routine started. Listeners count: ${listeners.size}")
            try {
                try {
                    // A 401 is caught here so that it can break out of the loop; other failures
                    // reach the outer handlers and the loop goes on to its next pass.
                    webApiManager.sendKeepAlive(deviceId, firebaseId)
                } catch (e: Network401Exception) {
                    HMLog.errorWithCause(logTag, "Keep-alive 401 Unauthorized exception.", e)
                    notifyUnauthorized(e.errorMessage)
                    break
                }
                notifyAlive()
                // Set after listeners are notified, so onKeepAlive runs before isKeepAliveOk can
                // first return true.
                keepAliveOk.set(true)

                if (isKeepAliveOk()) {
                    try {
                        if (!hasStreamUrl()) {
                            fetchStreamUrl(webApiManager)
                            // Example: on the first pass the url is empty and the fetch returns a
                            // url, so the block below delivers it in the same pass. If the fetch
                            // returns null or an empty string, the flag stays set and the next
                            // pass fetches again.
                            needRetrieveUrl = true
                        }
                        if (needRetrieveUrl && hasStreamUrl()) {
                            notifyStreamUrl()
                            needRetrieveUrl = false
                            streamReady.set(true)
                        }
                    } catch (e: IOException) {
                        // An IOException from the fetch is reported as a timeout here and never
                        // reaches the outer IOException handler.
                        HMLog.errorWithCause(logTag, "It gets a stream url exception.", e)
                        notifyStreamFailed()
                    }
                }
            } catch (e: IOException) {
                HMLog.errorWithCause(logTag, "Keep-alive exception.", e)
            } catch (e: Network400Exception) {
                HMLog.errorWithCause(logTag, "Keep-alive 400 Camera is offline exception.", e)
                // A 400 passes the status code carried by the exception to listeners.
                notifyError(e.errorMessage, e.statusCode)
            } catch (e: Network500Exception) {
                HMLog.errorWithCause(logTag, "Keep-alive 500 Camera is offline exception.", e)
                // Reports the fixed code 500 rather than a code read from the exception.
                notifyError(e.errorMessage, 500)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(logTag, "Keep-alive network exception.", e)
            }
        }
        // streamReady becomes true on every exit of the current loop, including after a 401, so it
        // does not by itself mean a url was delivered; a loop replaced by a newer one leaves it.
        if (loopThread === Thread.currentThread()) {
            streamReady.set(true)
        }

        HMLog.debug(logTag, "Keep alive routine finished. listeners count ${listeners.size}")
    }

    private fun notifyStreamFailed() {
        for (listener in snapshotListeners()) {
            listener.onKeepAliveTimeout(deviceId)
        }
    }

    private fun notifyStreamUrl() {
        for (listener in snapshotListeners()) {
            // Called only after hasStreamUrl returned true in the same pass.
            listener.onKeepAliveWithMessage(deviceId, streamUrl!!)
        }
    }

    private fun hasStreamUrl(): Boolean = !streamUrl.isNullOrEmpty()

    private fun notifyAlive() {
        for (listener in snapshotListeners()) {
            listener.onKeepAlive(deviceId)
        }
    }

    private fun notifyUnauthorized(message: String) {
        for (listener in snapshotListeners()) {
            listener.onKeepAliveWithCode(deviceId, message, 401)
        }
    }

    private fun notifyError(message: String, code: Int) {
        for (listener in snapshotListeners()) {
            listener.onKeepAliveWithCode(deviceId, message, code)
        }
    }

    private fun fetchStreamUrl(api: WebApiManager) {
        HMLog.debug(logTag, "Retrieving playlist url")
        this.streamUrl = api.getLiveStreamUri(deviceId)
        // A null result is stored as an empty string.
        StorageUrls.getInstance().putUrl(deviceId, streamUrl ?: "")
        HMLog.debug(logTag, "Playlist url retrieved: $streamUrl")
    }
}
