/*
 * Runs each AccountRepository call on the injected dispatcher through withContext and hands the
 * result back to the suspending caller. The request and update methods return HSResponse wrappers,
 * while getAccount, getProfile and getTimezone return plain values.
 */
package com.dortevik.hm2.interactor

import com.dortevik.hm2.core.entity.HSResponse
import com.dortevik.hm2.core.model.Account
import com.dortevik.hm2.core.model.Profile
import com.dortevik.hm2.core.model.UserAddress
import com.dortevik.hm2.repository.AccountRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class AccountInteractor(private val dispatcher: CoroutineDispatcher, private val repository: AccountRepository) {

    suspend fun requestUserAddress(): HSResponse<UserAddress> = withContext(dispatcher) {
        repository.requestUserAddress()
    }

    suspend fun requestProfile() : HSResponse<Profile> = withContext(dispatcher) {
        // Call forwarding settings are refreshed alongside the profile
        launch { repository.getCallforwardingSettingsFromWeb() }
        // The profile fetch runs concurrently with the launched refresh, on the same dispatcher.
        val result = repository.fetchProfile()
        return@withContext result
    }

    suspend fun requestTimeZone(): HSResponse<String> = withContext(dispatcher) {
        repository.requestTimezone()
    }

    suspend fun updateProfile(profile: Profile): HSResponse<Profile> = withContext(dispatcher) {
        repository.updateProfile(profile)
    }

    suspend fun updateTimezone(timezone: String): HSResponse<String> = withContext(dispatcher) {
        repository.updateTimezone(timezone)
    }

    suspend fun getAccount(): Account = withContext(dispatcher) {
        repository.getAccount()
    }

    suspend fun getProfile(): Profile = withContext(dispatcher) {
        repository.getProfile()
    }

    suspend fun getTimezone(): String = withContext(dispatcher) {
        repository.getTimezone()
    }

}
