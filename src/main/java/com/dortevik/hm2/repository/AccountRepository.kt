/*
 * Caches account, profile, timezone, address and call-forwarding data in an AccountStorage and
 * fills each from the web API. Every web call goes through launchWebRequest, which turns thrown
 * exceptions into error Responses, so each caller only branches on isSuccessful. A successful call
 * updates storage first and then returns the stored value, while a failed one becomes
 * HSResponse.Failure through ParseErrorResponse. The timezone lives in storage.sessionId:
 * requestTimezone and updateTimezone write it, and getTimezone reads it.
 */
package com.dortevik.hm2.repository

import com.google.gson.JsonSyntaxException
import com.dortevik.hm.core.interfaces.IAccountManager
import com.dortevik.hm.core.interfaces.ILoggerManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.managers.StorageManager
import com.dortevik.hm.core.managers.net.exception.NetworkException
import com.dortevik.hm.core.models.internal.ProfileRequest
import com.dortevik.hm.utils.HMLog
import com.dortevik.hm2.core.entity.HSResponse
import com.dortevik.hm2.core.model.Account
import com.dortevik.hm2.core.model.Profile
import com.dortevik.hm2.core.model.UserAddress
import com.dortevik.hm.core.models.internal.TimezoneModel
import com.dortevik.hm2.core.net.error.ErrorCode
import com.dortevik.hm2.core.net.error.ParseErrorResponse
import com.dortevik.hm2.core.service.web.WebApiService
import com.dortevik.jcc.types.CLTypes
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

class AccountRepository(
    private val webApiService: WebApiService,
    private val storage: AccountStorage,
    private val storageManager: StorageManager,
) {

    /**
     * Loads the active account from storageManager only while the cache is empty. If that lookup
     * yields null, nothing is cached and Account("", "") is returned, so the next call asks
     * storageManager again.
     */
    suspend fun getAccount(): Account{
        if (storage.account == null){
            storage.account = storageManager.getActiveAccount()
        }
        return storage.account ?: Account("", "")
    }

    /**
     * Never touches the network and returns an all-empty Profile when nothing has been cached yet.
     */
    fun getProfile(): Profile {
        return storage.profile ?: Profile("", "", "", "")
    }

    /**
     * Returns "" until requestTimezone or updateTimezone has stored a value.
     */
    fun getTimezone(): String {
        return storage.sessionId ?: ""
    }

    suspend fun getCallforwardingSettingsFromWeb() {
        val response = launchWebRequest { webApiService.getCallForwarding() }

        // A failed request leaves the cached list as it was and reports nothing to the caller.
        if (response.isSuccessful) {
            storage.callForwardingList = response.body()
        }
    }

    private suspend fun getProfileFromWeb(): HSResponse<Profile> {
            val loggerManager = ServiceManager.getInstance().getManager("logger") as ILoggerManager
            val sharedPrefs = storageManager.preferenceHelper
            val account =
                (ServiceManager.getInstance()
                    .getManager("account") as IAccountManager).account
            // The stored values are read before the request so they can be compared with the fresh
            // profile and logged afterwards.
            val firstName = sharedPrefs.getString(firstNameKey, "")
            val lastName = sharedPrefs.getString(lastNameKey, "")
            val email =
                sharedPrefs.getString(emailKey, "")
            val spn =
                sharedPrefs.getString(spnKey, "")
            val response = launchWebRequest { webApiService.getProfile() }

            if (response.isSuccessful) {
                val profile = response.body()?.profile
                storage.profile = profile

                // A change is logged only when both stored names are non-empty and both differ
                // from the new ones, ignoring case. For example, stored "Ann Lee" against new "ann
                // Smith" logs nothing, because the first names match ignoring case.
                if (firstName!!.isNotEmpty() && lastName!!.isNotEmpty()){
                    if (!firstName.equals(profile?.firstName, true) && !lastName.equals(profile?.lastName, true)) {
                        loggerManager.logAtLevel(
                            CLTypes.LogLevel.LOG_LEVEL_MANDATORY, "Profile data get changed from " +
                                    "$firstName $lastName $email $spn" +
                                    " to ${profile?.firstName} ${profile?.lastName} ${profile?.email} ${account.username}"
                        )
                    }
                }

                // The preferences are overwritten on every successful fetch, even when nothing
                // changed. The spn key takes the account username, not a profile field.
                sharedPrefs.putString(firstNameKey, profile?.firstName)
                sharedPrefs.putString(lastNameKey, profile?.lastName)
                sharedPrefs.putString(emailKey, profile?.email)
                sharedPrefs.putString(spnKey, account.username)
                // Falls back to a default Profile() when the response body carried no profile.
                return HSResponse.Success(storage.profile ?: Profile())
            } else {
                return HSResponse.Failure(error = ParseErrorResponse(response).parse())
            }
    }

    /**
     * Always goes to the web, unlike getProfile, which only reads the cache.
     */
    suspend fun fetchProfile(
    ): HSResponse<Profile> {
        return getProfileFromWeb()
    }

    suspend fun requestTimezone(
    ): HSResponse<String> {
        val response = launchWebRequest { webApiService.getTimezone() }
        if (response.isSuccessful) {
            val timezone = response.body()?.timezone
            // A body without a timezone stores null, so the Success then carries "" from
            // getTimezone.
            storage.sessionId = timezone
            return HSResponse.Success(getTimezone())
        } else {
            return HSResponse.Failure(error = ParseErrorResponse(response).parse())
        }
    }

    suspend fun requestUserAddress(
    ): HSResponse<UserAddress> {

        // Returns a cached address without any request, so only the first successful fetch that
        // yields an address is ever made.
        if (storage.userAddress != null) {
            return HSResponse.Success(storage.userAddress ?: UserAddress())
        }

            val response = launchWebRequest { webApiService.getAddress() }
            if (response.isSuccessful) {
                val userAddress = response.body()?.userAddress
                storage.userAddress = userAddress
                return HSResponse.Success(storage.userAddress ?: UserAddress())
            } else {
                return HSResponse.Failure(error = ParseErrorResponse(response).parse())
            }
    }

    suspend fun updateProfile(
        profile: Profile,
    ): HSResponse<Profile> {
        val response = launchWebRequest { webApiService.updateProfile(ProfileRequest(profile)) }

        if (response.isSuccessful) {
            // Caches the profile the server sends back rather than the one passed in.
            storage.profile = response.body()?.profile
            return HSResponse.Success(storage.profile ?: Profile())
        } else {
            return HSResponse.Failure(error = ParseErrorResponse(response).parse())
        }
    }

    suspend fun updateTimezone(
        timezone: String,
    ): HSResponse<String> {
        val response = launchWebRequest { webApiService.updateTimezone(TimezoneModel(timezone)) }

        if (response.isSuccessful) {
            // Stores the argument itself, since the response body is not read here.
            storage.sessionId = timezone
            return HSResponse.Success(getTimezone())
        } else {
            return HSResponse.Failure(error = ParseErrorResponse(response).parse())
        }
    }

    // Runs the request and turns a thrown exception into an error response carrying the matching error code
    private inline fun <T> launchWebRequest(request: () -> Response<T>): Response<T> {
        val tag = "launchWebRequest"
        return try {
            request()
        } catch (e: CancellationException) {
            throw e
        } catch (e: IllegalStateException) {
            HMLog.errorWithCause(tag, "Failed to execute request, json parsing error", e)
            // Each error Response uses the ErrorCode value as its HTTP status and has an empty
            // JSON body. Retrofit's Response.error rejects codes below 400, so these codes must be
            // at least 400.
            Response.error(ErrorCode.ILLEGAL_STATE_EXCEPTION.code, "".toResponseBody("application/json".toMediaType()))
        } catch (e: JsonSyntaxException) {
            HMLog.errorWithCause(tag, "Failed to execute request, json parsing error", e)
            Response.error(ErrorCode.JSON_SYNTAX_EXCEPTION.code, "".toResponseBody("application/json".toMediaType()))
        } catch (e: IOException) {
            HMLog.errorWithCause(tag, "Failed to execute request, cannot parse response", e)
            Response.error(ErrorCode.IO_EXCEPTION.code, "".toResponseBody("application/json".toMediaType()))
        } catch (e: NetworkException) {
            HMLog.errorWithCause(tag, "Failed to execute request, cannot parse response", e)
            Response.error(ErrorCode.NETWORK_EXCEPTION.code, "".toResponseBody("application/json".toMediaType()))
        } catch (e: Exception) {
            HMLog.errorWithCause(tag, "Failed to execute request, cannot parse response", e)
            Response.error(ErrorCode.EXCEPTION.code, "".toResponseBody("application/json".toMediaType()))
        }
    }

    /**
     * Preference keys that mirror the last fetched profile, which getProfileFromWeb uses for its
     * change log.
     */
    private val firstNameKey = "profile_first_name"
    private val lastNameKey = "profile_last_name"
    private val emailKey = "profile_email"
    private val spnKey = "profile_spn"
}
