/*
 * Stores the camera ids in preferences and drives KeepUrlService through start intents. The ids
 * are saved as a string set under key_device_id, so order and duplicates are lost, and deviceIds
 * reads them back on every access. The start methods only put extras on intents, and the service
 * decides what start_stream and keep_alive_state do.
 */
package com.dortevik.hm.core.butterfleye.keepalive

import android.content.Context
import android.content.Intent
import com.dortevik.hm.core.butterfleye.manager.ButterfleyeManager
import com.dortevik.hm.core.interfaces.IStorageManager
import com.dortevik.hm.core.managers.ServiceManager

class ManageRunStreamUrl {

    fun startKeepAlive(context: Context, keepAlive: Boolean) {
        // Sends nothing when no ids are saved, so the service keeps its current timer state.
        if (deviceIds.isNotEmpty()) {
            val intent = Intent(context, KeepUrlService::class.java)
            intent.putExtra("keep_alive_state", keepAlive)
            context.startService(intent)
        }
    }

    fun startStreamService(context: Context) {
        val intent = Intent(context, KeepUrlService::class.java)
        intent.putExtra("start_stream", true)
        context.startService(intent)
    }


    fun stopStreamService(context: Context) {
        val intent = Intent(context, KeepUrlService::class.java)
        // Sets keep_alive_state to false, which stops the timer and blocks later stream starts
        // until a start_stream intent arrives.
        intent.putExtra("keep_alive_state", false)
        context.startService(intent)
    }

    fun clearDeviceIds() {
        saveDeviceIds(ArrayList())
    }

    fun saveDeviceIds(deviceIds: ArrayList<Long>) {
        (ServiceManager.getInstance().getManager("storage") as IStorageManager).preferenceHelper.putStringSet("key_device_id",
                deviceIds.map { it.toString() }.toMutableSet())
    }

    fun stopAllStreams() {
        val butterFleye = ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager
        // Clearing the url cache first lets a later start request every device again.
        StorageUrls.getInstance().clear()
        for (deviceId in deviceIds) {
            butterFleye.stopLivestream(deviceId)
        }
    }

    val deviceIds: List<Long>
        get() {

            val deviceIds = (ServiceManager.getInstance().getManager("storage") as IStorageManager).preferenceHelper
                    .getStringSet("key_device_id", HashSet<String>())

            val values = ArrayList<Long>()
            if (deviceIds.isNotEmpty()) {
                for (deviceId in deviceIds) {
                    // toLong throws NumberFormatException on a stored value that is not a number.
                    values.add(deviceId.toLong())
                }
            }
            return values
        }

    fun restartStreams(context: Context) {
        if (deviceIds.isNotEmpty()) {
            // Clears the url cache as stopAllStreams does, but without stopping live streams, so
            // every saved device is requested again.
            StorageUrls.getInstance().clear()
            startStreamService(context)
        }
    }

    companion object
}
