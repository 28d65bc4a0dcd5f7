package com.dortevik.hm2.core.di

import com.dortevik.hm.core.managers.ConfigurationManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.managers.StorageManager
import com.dortevik.hm2.core.net.interceptor.InterceptorManager
import com.dortevik.hm2.core.service.web.ConfigWebApi
import com.dortevik.hm2.repository.AccountRepository
import com.dortevik.hm2.repository.AccountStorage
import ec.a_2
import kc.b
import qa.z_2

/**
 * Passed to getWebApiService for every AccountRepository built by this module.
 */
private val skipCache = false

private val webApiModule: a_2 = b {
    factory {
        return@factory z_2.a_2()
    }

    single {
        ConfigWebApi(
            get<z_2.a_2>(),
            InterceptorManager(),
            ServiceManager.getInstance()
                .getManager("config") as ConfigurationManager
        )
    }
}

private val accountModule: a_2 = b {
    single { AccountStorage }
    // A new repository is built on each request, while the web API and AccountStorage are single
    // shared instances.
    factory {
        return@factory AccountRepository(
            webApi = get<ConfigWebApi>().getWebApiService(skipCache),
            storage = get<AccountStorage>(),
            storageManager = ServiceManager.getInstance()
                .getManager("storage") as StorageManager
        )
    }
}

/**
 * Both modules must be loaded together, since the account module resolves ConfigWebApi from the
 * web API module.
 */
val modules: List<a_2> = listOf(accountModule, webApiModule)
