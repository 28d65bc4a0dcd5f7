/*
 * Serves device lists either from the local repository alone or by fetching them remotely and
 * refreshing the local store, running each call through requestData so it executes on the injected
 * coroutine context.
 */
package com.dortevik.hm2.interactor

import com.dortevik.hm.core.models.Device
import com.dortevik.hm2.core.entity.HSResponse
import com.dortevik.hm2.interactor.common.RequestDataInteractor
import com.dortevik.hm2.repository.device.DevicesLocalRepository
import com.dortevik.hm2.repository.device.DevicesRemoteRepository
import kotlin.coroutines.CoroutineContext

class GetDevicesInteractor(
    private val localRepository: DevicesLocalRepository,
    private val remoteRepository: DevicesRemoteRepository,
    coroutineContext: CoroutineContext
) : RequestDataInteractor(coroutineContext) {

    suspend fun getDevicesCache() = requestData { localRepository.getDevices() }
    suspend fun getDevicesRemote() = requestData {
        // Inside then, the fetched devices replace the local store, and the result is re-read from
        // it, so callers get the stored copy.
        remoteRepository.getDevices().then { devices ->
            localRepository.replaceDevices(devices)
            localRepository.getDevices()
        }
    }

}
