/*
 * Fetches the device list from the web service, keyed by the Firebase installation id, and turns
 * the outcome into an HSResponse. Exceptions thrown by the call become error responses with a
 * matching ErrorCode, and the HTTP status then decides between Success and Failure.
 */
package com.dortevik.hm2.repository.device

import com.google.firebase.installations.FirebaseInstallations
import com.google.gson.JsonSyntaxException
import com.dortevik.hm.core.managers.net.exception.NetworkException
import com.dortevik.hm.core.models.Device
import com.dortevik.hm.utils.HMLog
import com.dortevik.hm2.core.entity.HSResponse
import com.dortevik.hm2.core.net.error.ErrorCode
import com.dortevik.hm2.core.net.error.ParseErrorResponse
import com.dortevik.hm2.core.service.web.HmsWebService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response
import java.io.IOException

class DevicesRemoteRepository(private val webService: HmsWebService) {

    suspend fun getDevices(): HSResponse<List<Device>> {

        // The installation id is awaited before the request, outside the try, so a failure here
        // propagates to the caller instead of becoming an error response.
        val installationId = FirebaseInstallations.getInstance().id.await()

        // Failures are turned into an empty error response carrying the matching error code
        val response: Response<List<Device>> =
            try {
                webService.getDevices(installationId)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops; without this branch the
                // catch-all Exception branch below would swallow it and return an error response.
                throw e
            } catch (e: IllegalStateException) {
                HMLog.errorWithCause("launchWebRequest", "Failed to execute request, json parsing error", e)
                Response.error(
                    ErrorCode.ILLEGAL_STATE_EXCEPTION.code,
                    "".toResponseBody("application/json".toMediaType())
                )
            } catch (e: JsonSyntaxException) {
                HMLog.errorWithCause("launchWebRequest", "Failed to execute request, json parsing error", e)
                Response.error(
                    ErrorCode.JSON_SYNTAX_EXCEPTION.code,
                    "".toResponseBody("application/json".toMediaType())
                )
            } catch (e: IOException) {
                HMLog.errorWithCause("launchWebRequest", "Failed to execute request, cannot parse response", e)
                Response.error(
                    ErrorCode.IO_EXCEPTION.code,
                    "".toResponseBody("application/json".toMediaType())
                )
            } catch (e: NetworkException) {
                HMLog.errorWithCause("launchWebRequest", "Failed to execute request, cannot parse response", e)
                Response.error(
                    ErrorCode.NETWORK_EXCEPTION.code,
                    "".toResponseBody("application/json".toMediaType())
                )
            } catch (e: Exception) {
                // Any other exception lands here with ErrorCode.EXCEPTION; the specific branches
                // above must stay before it, or they would never be reached.
                HMLog.errorWithCause("launchWebRequest", "Failed to execute request, cannot parse response", e)
                Response.error(
                    ErrorCode.EXCEPTION.code,
                    "".toResponseBody("application/json".toMediaType())
                )
            }

        return if (response.isSuccessful) {
            // A successful status with a null body yields an empty list rather than a failure.
            HSResponse.Success(response.body() ?: emptyList())
        } else {
            // Error responses, both from the server and those built in the catch branches, go to
            // ParseErrorResponse to produce the failure payload.
            HSResponse.Failure(ParseErrorResponse(response).parse())
        }
    }

}
