/*
 * Fetches the device list, from cache or from the remote source, inside requestData and removes
 * keypads before publishing. Each source has its own one-shot event, so the view can tell cached
 * results apart from fresh ones.
 */
package com.dortevik.hm2.ui.more.viewmodel

import com.dortevik.hm.core.models.Device
import com.dortevik.hm.utils.SingleLiveEvent
import com.dortevik.hm2.core.entity.HSResponse
import com.dortevik.hm2.interactor.GetDevicesInteractor
import com.dortevik.hm2.ui.common.RequestDataViewModel

class NotificationDevicesViewModel(
    private val interactor: GetDevicesInteractor
) : RequestDataViewModel() {

    private val cacheDevicesEvent by lazy { createCacheDevicesEvent() }
    private val remoteDevicesEvent by lazy { createRemoteDevicesEvent() }

    private fun createCacheDevicesEvent() = SingleLiveEvent<HSResponse<List<Device>>>()
    private fun createRemoteDevicesEvent() = SingleLiveEvent<HSResponse<List<Device>>>()

    /**
     * A Success keeps every device whose type is not KEYPAD, so camera, keypad, sensor becomes
     * camera, sensor. A Failure keeps its error, and a Loading is rebuilt with an empty list.
     */
    private fun filterKeypads(response: HSResponse<List<Device>>): HSResponse<List<Device>> {
        return when (response) {
            is HSResponse.Success -> {
                val devicesList = response.data.filter { it.type != Device.Type.KEYPAD }
                HSResponse.Success(devicesList)
            }
            is HSResponse.Failure -> HSResponse.Failure(response.error)
            is HSResponse.Loading -> HSResponse.Loading(listOf())
        }
    }

    fun observeCacheDevices() = cacheDevicesEvent
    fun observeRemoteDevices() = remoteDevicesEvent

    fun requestDevicesCache() = requestData {
        val response = interactor.getDevicesCache()
        cacheDevicesEvent.value = filterKeypads(response)
    }

    fun requestDevicesRemote() = requestData {
        val response = interactor.getDevicesRemote()
        remoteDevicesEvent.value = filterKeypads(response)
    }
}
