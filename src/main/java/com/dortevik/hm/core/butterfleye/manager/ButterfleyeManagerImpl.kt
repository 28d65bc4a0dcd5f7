/*
 * Bridges UI callers to the Butterfleye web endpoints by running each request inside a block
 * passed to postWithPriority and reporting the outcome back to a ButterfleyeEventListener on the
 * main looper. Almost every listener-driven method follows one pattern: look up WebApiManager
 * through ServiceManager, make one call, turn a caught IOException or NetworkException into a
 * message string, and wrap it in a response event, with an empty message meaning no error was
 * caught. Shared state lives outside the class: the "key_butterfleye_enabled" and
 * "key_butterfleye_latest_login" preferences in StorageManager, and stream URLs in the StorageUrls
 * singleton. Keep-alive listeners are held by a private KeepAliveManager until clear() is called.
 */
package com.dortevik.hm.core.butterfleye.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dortevik.hm.core.butterfleye.keepalive.KeepAliveManager
import com.dortevik.hm.core.butterfleye.keepalive.StorageUrls
import com.dortevik.hm.core.butterfleye.keepalive.UrlListener
import com.dortevik.hm.core.butterfleye.net.ButterfleyeAuthRequest
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeAuthResponseEvent
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeLogoutResponseEvent
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeResponseEvent
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeSaveServiceSettingsResponseEvent
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeServiceSettingsResponseEvent
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeSyncResponseEvent
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeVideoListEvent
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeVideoResetEvent
import com.dortevik.hm.core.managers.AbsManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.managers.StorageManager
import com.dortevik.hm.core.managers.WebApiManager
import com.dortevik.hm.core.managers.net.exception.Network400Exception
import com.dortevik.hm.core.managers.net.exception.Network403Exception
import com.dortevik.hm.core.managers.net.exception.NetworkException
import com.dortevik.hm.core.models.VideoListEntry
import com.dortevik.hm.core.models.VideoResetEntry
import com.dortevik.hm.ui.butterfleye.details.interactor.KeepAliveListener
import com.dortevik.hm.utils.HMLog
import java.io.IOException

class ButterfleyeManagerImpl(context: Context) : AbsManager(context), ButterfleyeManager {

    /**
     * Owns every keep-alive listener registered through this manager; keepAliveWithUdid adds to
     * it, keepAlive removes from it and clear empties it.
     */
    private val keepAliveManager = KeepAliveManager()

    companion object {
        // Resolves to "ButterfleyeManager", the interface name, so log lines carry that tag rather
        // than the implementation class name.
        private val TAG = ButterfleyeManager::class.java.simpleName
    }

    /**
     * Reads only a stored flag, with no network call; it is false until something writes true, and
     * setNotificationsEnabled writes the same key, so a successful logout in getServiceSettings
     * turns it back to false.
     */
    override fun isAuthenticated(): Boolean {
        val storageManager = ServiceManager.getInstance().getManager("storage") as StorageManager

        return storageManager.preferenceHelper.getBoolean("key_butterfleye_enabled", false)
    }

    /**
     * Reports success as a ButterfleyeSyncResponseEvent with an empty message; a failure message
     * comes from the exception, falling back to a fixed text when an IOException has a null or
     * blank message.
     */
    override fun authenticate(eventListener: ButterfleyeEventListener) {
        postWithPriority(2, Runnable {
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            var errorMessage: String = ""
            try {
                webApiManager.syncButterfleyeAccount()
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to sync due to connection issue.", e)
                // For example, an IOException whose message is "   " gives the fixed text, so the
                // UI never receives a blank message for a connection failure.
                errorMessage = e.message?.takeIf { it.isNotBlank() } ?: "Unable to sync due to connection issue."
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to sync due to network issue.", e)
                errorMessage = e.errorMessage
            }
            val event = ButterfleyeSyncResponseEvent()
            event.setMessage(errorMessage)
            resultToUI(eventListener, event)
        })
    }

    /**
     * Decides between updating existing credentials and a first sign-in from the locally stored
     * enabled flag, not from anything the server reports.
     */
    override fun updateCredentials(username: String, password: String, eventListener: ButterfleyeEventListener) {
        postWithPriority(1, Runnable {
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            // Built before the try block but only sent on the first-sign-in branch; the update
            // branch passes the raw username and password instead.
            val request = ButterfleyeAuthRequest(username, password)
            var errorMessage: String = ""
            try {
                if (isAuthenticated()) {
                    webApiManager.updateButterfleyeCredentials(username, password)
                } else {
                    webApiManager.authButterfleye(request)
                }
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to auth due to connection issue.", e)
                errorMessage = e.message?.takeIf { it.isNotBlank() } ?: "Unable to auth due to connection issue."
            } catch (e: Network400Exception) {
                HMLog.errorWithCause(TAG, "Unable to auth due to 400 connection issue.", e)
                errorMessage = e.errorMessage
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to auth due to network issue.", e)
                errorMessage = e.errorMessage
            }
            // The last login is recorded only when no error message was captured, so a
            // connection failure does not store the username.
            if (errorMessage.isBlank()) {
                val storage = ServiceManager.getInstance().getManager("storage") as StorageManager
                storage.preferenceHelper.putString("key_butterfleye_latest_login", username)
            }
            val event = ButterfleyeAuthResponseEvent()
            event.setMessage(errorMessage)
            resultToUI(eventListener, event)
        })
    }

    /**
     * Delivers a ButterfleyeVideoResetEvent whose entry is null whenever resetVideoUrl throws.
     */
    override fun saveAuth(username: String, password: String, isRemember: Boolean, eventListener: ButterfleyeEventListener) {
        postWithPriority(12, Runnable {
            var resetEntry: VideoResetEntry? = null
            var errorMessage: String = ""
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            try {
                resetEntry = webApiManager.resetVideoUrl(username, password, isRemember)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to reset video url.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to reset video url.", e)
                errorMessage = e.errorMessage
            }
            val event = ButterfleyeVideoResetEvent(resetEntry)
            event.setMessage(errorMessage)
            resultToUI(eventListener, event)
        })
    }

    /**
     * The result of getVideoUrl is not kept here, so the event carries only a message and, for a
     * 403, a status code.
     */
    override fun loginWithUsername(username: String, eventListener: ButterfleyeEventListener) {
        postWithPriority(16, Runnable {
            val event = ButterfleyeResponseEvent()
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            var errorMessage = ""
            try {
                webApiManager.getVideoUrl(username)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to get video url.", e)
            } catch (e: Network403Exception) {
                HMLog.errorWithCause(TAG, "Forbidden to get video url.", e)
                event.setCode(e.statusCode)
                errorMessage = e.errorMessage
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to get video url.", e)
                errorMessage = e.errorMessage
            }
            event.setMessage(errorMessage)
            resultToUI(eventListener, event)
        })
    }

    /**
     * Fetches the service settings and reports their record duration; duration stays null whenever
     * the settings call throws, which selects the event constructor without a duration.
     */
    override fun syncAccount(eventListener: ButterfleyeEventListener) {
        postWithPriority(5, Runnable {
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            var errorMessage: String = ""
            var duration: Int? = null
            try {
                val serviceSettings = webApiManager.settings
                duration = serviceSettings.recordDuration
                HMLog.debug(TAG, "Done loading duration, value = " + duration)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to get settings due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to get setting due to network issue.", e)
                errorMessage = e.errorMessage
            }
            // For example, a returned recordDuration of 30 builds the event with 30, while any
            // caught exception builds it with the no-argument constructor.
            val event: ButterfleyeServiceSettingsResponseEvent = if (duration != null)
                                                                    ButterfleyeServiceSettingsResponseEvent(
                                                                            duration) else
                                                                    ButterfleyeServiceSettingsResponseEvent()
            event.setMessage(errorMessage)
            resultToUI(eventListener, event)
        })
    }

    /**
     * Logs the account out on the server and, only if that call returns without throwing, writes
     * false to the enabled flag, so a failed logout leaves isAuthenticated unchanged.
     */
    override fun getServiceSettings(eventListener: ButterfleyeEventListener) {
        postWithPriority(3, Runnable {
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            var errorMessage: String = ""
            try {
                webApiManager.logoutButterfleye()
                // Runs after the web call succeeds; an exception from logoutButterfleye skips it
                // and goes straight to the catch clauses.
                setNotificationsEnabled(false)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to logout due to connection issue.", e)
                errorMessage = e.message?.takeIf { it.isNotBlank() } ?: "Unable to logout due to connection issue."
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to logout due to network issue.", e)
                errorMessage = e.errorMessage
            }
            val event = ButterfleyeLogoutResponseEvent()
            event.setMessage(errorMessage)
            resultToUI(eventListener, event)
        })
    }

    /**
     * Queries the device video list for one camera with the caller's timestamp and a fixed count
     * argument of 10, and reports the entries in a ButterfleyeVideoListEvent.
     */
    override fun getTimeline(cameraId: Long, timestamp: Long, eventListener: ButterfleyeEventListener) {
        postWithPriority(8, Runnable {
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            var errorMessage = ""
            var videos: List<VideoListEntry>? = null
            try {
                // A response that is null or has null entries becomes an empty list, while an
                // exception leaves videos null, so the listener can tell "nothing returned" from
                // "request failed".
                videos = webApiManager.getDeviceVideoList(cameraId, 0, timestamp, 10)?.entries ?: emptyList()
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to fetch videos due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to fetch videos due to network issue.", e)
                errorMessage = e.errorMessage
            }
            val event = ButterfleyeVideoListEvent(videos)
            event.setMessage(errorMessage)
            resultToUI(eventListener, event)
        })
    }

    /**
     * Uses the same null-versus-empty rule as getTimeline but calls getVideoList, passing the
     * camera id as the second argument.
     */
    override fun startRecording(cameraId: Long, eventListener: ButterfleyeEventListener) {
        postWithPriority(7, Runnable {
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            var errorMessage = ""
            var videos: List<VideoListEntry>? = null
            try {
                videos = webApiManager.getVideoList(0, cameraId, 10)?.entries ?: emptyList()
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to fetch videos due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to fetch videos due to network issue.", e)
                errorMessage = e.errorMessage
            }
            val event = ButterfleyeVideoListEvent(videos)
            event.setMessage(errorMessage)
            resultToUI(eventListener, event)
        })
    }

    /**
     * Passes the page number to saveButterfleyeSettings and answers with a save-settings event; an
     * IOException leaves the message empty, so only a NetworkException is reported as an error.
     */
    override fun getVideoPage(page: Int, eventListener: ButterfleyeEventListener) {
        postWithPriority(4, Runnable {
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            var errorMessage = ""
            try {
                webApiManager.saveButterfleyeSettings(page)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to save settings due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to save settings due to network issue.", e)
                errorMessage = e.errorMessage
            }
            val event = ButterfleyeSaveServiceSettingsResponseEvent()
            event.setMessage(errorMessage)
            resultToUI(eventListener, event)
        })
    }

    /**
     * Fire-and-forget: there is no listener, so a failure to start live stream recording is only
     * logged.
     */
    override fun syncDevice(cameraId: Long) {
        postWithPriority(10, Runnable {
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            try {
                webApiManager.startLiveStreamRecording(cameraId)
                HMLog.debug(TAG, "Done starting live stream recording")
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to start live stream recording due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to start live stream recording due to network issue.", e)
            }
        })

    }

    /**
     * Fire-and-forget counterpart of syncDevice; failures are logged and never reach the UI.
     */
    override fun stopRecording(cameraId: Long) {
        postWithPriority(11, Runnable {
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            try {
                webApiManager.stopLiveStreamRecording(cameraId)
                HMLog.debug(TAG, "Done stopping live stream recording")
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to stop live stream recording due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to stop live stream recording due to network issue.", e)
            }
        })
    }

    /**
     * Syncs a single device and reports it with the same event type and fallback message rule as
     * authenticate, so the listener cannot tell from the event type which of the two calls
     * answered.
     */
    override fun getLivestream(cameraId: Long, eventListener: ButterfleyeEventListener) {
        postWithPriority(6, Runnable {
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            var errorMessage = ""
            try {
                webApiManager.syncButterfleyeDevice(cameraId)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to sync due to connection issue.", e)
                errorMessage = e.message?.takeIf { it.isNotBlank() } ?: "Unable to sync due to connection issue."
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to sync due to network issue.", e)
                errorMessage = e.errorMessage
            }
            val event = ButterfleyeSyncResponseEvent()
            event.setMessage(errorMessage)
            resultToUI(eventListener, event)
        })
    }

    /**
     * The priority depends on the camera id: cameraId 2 gives 13 + 2 = 15.
     */
    override fun requestStreamUrl(cameraId: Long, listener: UrlListener) {
        postWithPriority(13+cameraId.toInt(), Runnable {
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            try {
                // The URI is stored only if getLiveStreamUri returns; if it throws, StorageUrls
                // keeps whatever it held for this camera before.
                StorageUrls.getInstance().putUrl(cameraId, webApiManager.getLiveStreamUri(cameraId))
                HMLog.debug(TAG, "Done get live stream url")
                // Called only after the URL has been stored; onUrlUpdated is called instead when
                // either exception is caught.
                listener.onUrlExpired(cameraId)
            } catch( e: IOException ) {
                HMLog.errorWithCause(TAG, "Unable to get live stream url due to connection issue.", e)
                listener.onUrlUpdated(cameraId)
            } catch( e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to get live stream url due to network issue.", e)
                listener.onUrlUpdated(cameraId)
            }
        })
    }

    override fun stopLivestream(cameraId: Long) {
        // As with requestStreamUrl, the priority is offset by the camera id: cameraId 2 gives 9 +
        // 2 = 11.
        postWithPriority(9+cameraId.toInt(), Runnable {
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            try {
                webApiManager.stopStream(cameraId)
                // Runs only after stopStream returns, so a failed stop leaves the camera's stored
                // URL in StorageUrls.
                StorageUrls.getInstance().removeUrl(cameraId)
                HMLog.debug(TAG, "Done stopping stream")
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to stop stream due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to stop stream due to network issue.", e)
            }
        })
    }

    /**
     * Sends a keep-alive request carrying the given name for the camera; the outcome is only
     * logged and nothing is written locally.
     */
    override fun setDeviceName(cameraId: Long, name: String) {
        postWithPriority(14+cameraId.toInt(), Runnable {
            val webApiManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            try {
                webApiManager.sendKeepAlive(cameraId, name)
                HMLog.debug(TAG, "Done continue keep alive")
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to continue keep alive due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to continue keep alive due to network issue.", e)
            }
        })
    }

    /**
     * Registers the listener with the shared KeepAliveManager under this camera and udid; it stays
     * registered until keepAlive or clear removes it.
     */
    override fun keepAliveWithUdid(cameraId: Long, udid: String, listener: KeepAliveListener) {
        keepAliveManager.addListener(cameraId, udid, listener)
    }

    /**
     * Removes the listener for this camera from the KeepAliveManager rather than adding one.
     */
    override fun keepAlive(cameraId: Long, listener: KeepAliveListener) {
        keepAliveManager.removeListener(cameraId, listener)
    }

    /**
     * Returns the username last saved by a successful updateCredentials, or an empty string if
     * none has been stored.
     */
    override fun getSessionToken(): String {
        val storage = ServiceManager.getInstance().getManager("storage") as StorageManager
        return storage.preferenceHelper.getString("key_butterfleye_latest_login", "")
    }

    /**
     * Writes the key that isAuthenticated reads, so this flag also decides which branch
     * updateCredentials takes.
     */
    override fun setNotificationsEnabled(enabled: Boolean) {
        val storageManager = ServiceManager.getInstance().getManager("storage") as StorageManager
        storageManager.preferenceHelper.putBoolean("key_butterfleye_enabled", enabled)
    }

    /**
     * Empties the KeepAliveManager; this touches neither stored preferences nor the stream URLs in
     * StorageUrls.
     */
    override fun clear() {
        keepAliveManager.clearAll()
    }

    /**
     * Sent event result to ui.
     *
     * @param listener   Available to ui listener of event result.
     * @param butterfleyeResponseEvent The event result.
     */
    private fun resultToUI(listener: ButterfleyeEventListener,
                           butterfleyeResponseEvent: ButterfleyeResponseEvent): Boolean {

        // Creates a new main-looper Handler on every call, so listeners always run on the main
        // thread whatever thread finished the request; the Boolean from post is returned but every
        // caller ignores it.
        return Handler(Looper.getMainLooper()).post { listener.onResponse(butterfleyeResponseEvent) }
    }

}
