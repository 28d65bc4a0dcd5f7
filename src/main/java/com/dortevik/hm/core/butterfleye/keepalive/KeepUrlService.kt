/*
 * Android service that requests stream urls for the saved device ids and can run a periodic
 * refresh timer. ManageRunStreamUrl sends it intents carrying start_stream, keep_alive_state or
 * both. start_stream requests urls on a background thread for each device with no StorageUrls
 * entry, and keep_alive_state starts or stops the timer. Each requested device first gets an empty
 * placeholder url, so a second start skips it. After an onUrlUpdated callback the device is
 * requested once more, tracked in StreamMap, until the next start_stream clears that map.
 */
package com.dortevik.hm.core.butterfleye.keepalive

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.dortevik.hm.core.butterfleye.manager.ButterfleyeManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.utils.HMLog
import java.util.Timer
import kotlin.concurrent.thread

class KeepUrlService : Service() {

    /**
     * Null while no refresh is scheduled; replaced on each startTimer.
     */
    private var timer: Timer? = null

    /**
     * Gates startLiveStreams. It is set false when keep_alive_state=false arrives and set back to
     * true by start_stream.
     */
    private var keepAliveEnabled = true

    companion object

        private fun startTimer() {
        val deviceIds = ManageRunStreamUrl().deviceIds
        // With no saved ids this does nothing and leaves any existing timer running.
        if (deviceIds.isNotEmpty()) {
            stopTimer()
            timer = Timer()
            // The first run waits the short interval times the device count, so three devices wait
            // three short intervals. It then repeats every long interval, and fixed-rate
            // scheduling runs late executions back to back to catch up.
            timer!!.scheduleAtFixedRate(
                    UpdateUrlTimerTask(deviceIds),
                    UpdateUrlTimerTask.shortIntervalMs * deviceIds.size,
                    UpdateUrlTimerTask.longIntervalMs)
        }
    }


    private fun stopTimer() {
        timer?.apply {
            cancel()
            // A cancelled Timer cannot be reused, so startTimer always builds a new one.
            purge()
        }
        timer = null
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        stopTimer()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Both extras can arrive in one intent. The stream start runs first, and the
        // keep_alive_state value then overrides the keepAliveEnabled=true set here.
        if (intent.hasExtra("start_stream")) {
            keepAliveEnabled = true
            val deviceIds = ManageRunStreamUrl().deviceIds
            startLiveStreams(deviceIds)
            // Cleared right after the thread is launched, so restart counts left from earlier
            // starts do not block this round's retries.
            StreamMap.getInstance().clear()
        }
        if (intent.hasExtra("keep_alive_state")) {
            handleKeepAliveState(intent)
        }
        // The system does not recreate the service after killing it.
        return Service.START_NOT_STICKY
    }

    private fun handleKeepAliveState(intent: Intent) {
        val keepUrlAlive = intent.getBooleanExtra("keep_alive_state", false)
        if (keepUrlAlive) {
            startTimer()
        } else {
            stopTimer()
        }
        keepAliveEnabled = keepUrlAlive
    }

    private fun startLiveStreams(deviceIds: List<Long>) {


        if (!keepAliveEnabled) {
            return
        }

        thread {

            // Locks on the service instance, so start threads and restarts run one at a time, and
            // each holds the lock through its sleeps.
            synchronized(this) {
                val butterFleye = ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager
                val th = Thread.currentThread()
                HMLog.debug("startLiveStream", th.name)

                HMLog.debug("startLiveStream", "start items - ${deviceIds.toString()}")
                HMLog.debug("startLiveStream", "ignore(cache) items - ${StorageUrls.getInstance().keys.toString()}")

                for (deviceId in deviceIds) {
                    if (!StorageUrls.getInstance().containsUrl(deviceId)) {
                        // The empty placeholder marks the device as requested, so later calls skip
                        // it until restart removes the entry or the storage is cleared.
                        StorageUrls.getInstance().putUrl(deviceId, "")
                        butterFleye.requestStreamUrl(deviceId, object : UrlListener {
                            override fun onUrlUpdated(deviceId: Long) {
                                HMLog.debug("startLiveStream", "fail - ${deviceId.toString()}")
                                try {
                                    Thread.sleep(UpdateUrlTimerTask.shortIntervalMs)
                                } catch (e: InterruptedException) {
                                    e.printStackTrace()
                                }

                                val th = Thread.currentThread()
                                HMLog.debug("startLiveStream", th.name)

                                HMLog.debug("startLiveStream", StreamMap.getInstance().toString())

                                // A device is restarted at most once until the map is cleared on the next start
                                if (!StreamMap.getInstance().containsKey(deviceId)) {
                                    StreamMap.getInstance()[deviceId] = 1
                                    restart(deviceId)
                                } else {
                                    if (StreamMap.getInstance()[deviceId]!! < 1) {
                                        StreamMap.getInstance()[deviceId] = StreamMap.getInstance().getValue(deviceId) + 1
                                        restart(deviceId)
                                    }
                                }

                            }

                            private fun restart(deviceId: Long) {
                                HMLog.debug("startLiveStream", "${StreamMap.getInstance().toString()} restart")
                                // Removing the entry is what lets the recursive startLiveStreams
                                // call request this device again. That call still does nothing
                                // while keep-alive is disabled.
                                StorageUrls.getInstance().removeUrl(deviceId)
                                startLiveStreams(listOf(deviceId))
                            }

                            override fun onUrlExpired(deviceId: Long) {
                                HMLog.debug("startLiveStream", "onSuccess - ${deviceId.toString()}")
                                HMLog.debug("startLiveStream", "onSuccess - ${StorageUrls.getInstance().urls.toString()}")
                            }
                        })
                        try {
                            // Spaces the requests to successive devices by the short interval
                            // while the lock is held.
                            Thread.sleep(UpdateUrlTimerTask.shortIntervalMs)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
    }
}
