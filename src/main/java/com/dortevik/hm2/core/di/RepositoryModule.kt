/*
 * Koin modules that build the account repository and the config web API it talks to. A repository
 * asks Koin for the shared ConfigWebApi, which is built from a fresh OkHttpClient.Builder. Both
 * look up their managers in ServiceManager by string key and cast them, so a manager of the wrong
 * type throws ClassCastException when the object is first resolved.
 */
package com.dortevik.hm2.core.di

import com.dortevik.hm.core.managers.ConfigurationManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.managers.StorageManager
import com.dortevik.hm2.core.net.interceptor.InterceptorManager
import com.dortevik.hm2.core.service.web.ConfigWebApi
import com.dortevik.hm2.repository.AccountRepository
import com.dortevik.hm2.repository.AccountStorage
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Passed to getWebApiService every time a repository is built.
 */
private val skipCache = false

private val webApiModule: Module = module {
    // Factory scope gives each caller its own mutable builder, so settings one consumer applies
    // are not seen by another.
    factory {
        return@factory OkHttpClient.Builder()
    }

    single {
        ConfigWebApi(
            get<OkHttpClient.Builder>(),
            InterceptorManager(),
            ServiceManager.getInstance()
                .getManager("config") as ConfigurationManager
        )
    }
}

private val accountModule: Module = module {
    single { AccountStorage.INSTANCE }
    // A new repository comes with each injection, but all of them share the single ConfigWebApi
    // and AccountStorage.
    factory {
        return@factory AccountRepository(
            webApiService = get<ConfigWebApi>().getWebApiService(skipCache),
            storage = get<AccountStorage>(),
            storageManager = ServiceManager.getInstance()
                .getManager("storage") as StorageManager
        )
    }
}

val modules: List<Module> = listOf(accountModule, webApiModule)
