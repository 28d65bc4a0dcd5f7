/*
 * Builds one OkHttp client and creates Retrofit services on top of it, caching each one after its
 * first request. The init block adds the InterceptorManager's interceptors, then the access-token
 * interceptor and a 30-second read timeout, so every service shares them. Each getter returns its
 * cached service or creates one through buildRetrofit. buildRetrofit uses the default
 * configuration's key as the base url and converts JSON with a lenient Gson that has three custom
 * adapters. The mock variant wraps a MockRetrofit delegate set to a 500 ms delay and zero
 * failures.
 */
package com.dortevik.hm2.core.service.web

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dortevik.hm.core.enforcement.models.FeatureList
import com.dortevik.hm.core.enforcement.net.gson.FeatureListDeserializer
import com.dortevik.hm.core.managers.ConfigurationManager
import com.dortevik.hm.core.managers.net.gson.RunSettingsSerializer
import com.dortevik.hm.core.models.Mode
import com.dortevik.hm.core.nest.models.Structures
import com.dortevik.hm.core.nest.net.gson.StructuresDeserializer
import com.dortevik.hm2.core.net.interceptor.AccessTokenInterceptor
import com.dortevik.hm2.core.net.interceptor.InterceptorManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.mock.MockRetrofit
import retrofit2.mock.NetworkBehavior
import java.util.concurrent.TimeUnit

class ConfigWebApi(builder: OkHttpClient.Builder,
                   interceptorManager: InterceptorManager,
                   cfgManager: ConfigurationManager) {


    private val clientBuilder = builder
    private val configManager = cfgManager
    /**
     * These stay null until their getter first runs, then the create methods store them for reuse.
     */
    private var hmsWebService: HmsWebService? = null
    private var mockApi: WebApiService? = null
    private var webApi: WebApiService? = null
    private val httpClient: OkHttpClient

    init {
        // The key serves as the base url, and the non-null assertion throws during construction if
        // it is missing.
        val url = cfgManager.getDefaultConfiguration().getKey()!!
        val interceptors = interceptorManager.createInterceptors(url)
        interceptors.forEach {
            clientBuilder.addInterceptor(it)
        }
        // It is added after the logging interceptors, so it runs after them in the application
        // chain.
        clientBuilder.addInterceptor(AccessTokenInterceptor.INSTANCE)
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS)
        httpClient = clientBuilder.build()
    }

    private fun createGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(Mode.RunSettings::class.java, RunSettingsSerializer())
            .registerTypeAdapter(Structures::class.java, StructuresDeserializer())
            .registerTypeAdapter(FeatureList::class.java, FeatureListDeserializer())
            .setLenient()
            .create()
    }

    private fun buildRetrofit(): Retrofit {

        // The key is read on every build, so a changed default configuration affects only services
        // created afterwards.
        val url = configManager.getDefaultConfiguration().getKey()
        return Retrofit.Builder()
            .baseUrl(url)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(createGson()))
            .build()
    }

    private fun createHmsWebService(): HmsWebService {
        val service = buildRetrofit().create(HmsWebService::class.java)
        this.hmsWebService = service
        return service
    }

    private fun createMockWebService(): WebApiService {
        // Zero failure percent means no mock call fails, and each one is delayed around half a
        // second.
        val behavior: NetworkBehavior = NetworkBehavior.create().apply {
            setFailurePercent(0)
            setDelay(500L, TimeUnit.MILLISECONDS)
        }
        val mockRetrofit = MockRetrofit.Builder(buildRetrofit())
            .networkBehavior(behavior)
            .build()
        val delegate = mockRetrofit.create(WebApiService::class.java)

        // The wrapper is cached rather than the raw delegate, so later mock requests reuse the
        // same MockWebService.
        return MockWebService(delegate).apply {
            this@ConfigWebApi.mockApi = this
        }
    }

    private fun createWebApiService(): WebApiService {
        val service = buildRetrofit().create(WebApiService::class.java)
        this.webApi = service
        return service
    }

    fun getHmsWebService(): HmsWebService {
        return hmsWebService ?: createHmsWebService()
    }

    /**
     * Mock and real services are cached separately, so toggling the flag keeps both instances.
     */
    fun getWebApiService(mock: Boolean): WebApiService {
        return if (mock) {
            mockApi ?: createMockWebService()
        } else {
            webApi ?: createWebApiService()
        }
    }

}
