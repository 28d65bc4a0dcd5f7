package com.dortevik.hm2.core.net.interceptor

import com.dortevik.hm.core.interfaces.ILoggerManager
import com.dortevik.hm.core.managers.ServiceManager
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Class that creates the interceptors required by an api:
 *     (1) Log the request and response bodies
 *     (2) Report each request's url and method to the logger manager
 */
class InterceptorManager {

    private fun createLoggingInterceptor(urlHeader: String): Interceptor {
        return Interceptor { chain ->
            logRequest(urlHeader, chain)
        }
    }

    fun createInterceptors(baseServiceUrl: String): List<Interceptor> {
        // Logging interceptor: outputs the json payload and communication headers
        val loggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                // Request and response lines are written without the url query string
                val line = if (message.startsWith("<-- ") || message.startsWith("--> ")) {
                    message.replace(Regex("\\?\\S*"), "")
                } else {
                    message
                }
                HttpLoggingInterceptor.Logger.DEFAULT.log(line)
            }
        })
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)

        return listOf<Interceptor>(loggingInterceptor, createLoggingInterceptor(baseServiceUrl))
    }

    companion object {

        private fun logRequest(urlHeader: String, chain: Interceptor.Chain): Response {
            val request: Request = chain.request()
            val requestUrl: HttpUrl = request.url
            val logger = ServiceManager.getInstance().getManager("logger") as ILoggerManager
            logger.logDeviceEvent(urlHeader, requestUrl.toString(), request.method.uppercase(), "")

            return chain.proceed(request)
        }
    }
}
