/*
 * Builds the Koin modules that supply view models, interactors, repositories and a shared
 * coroutine context, and exposes them as one list. An IO dispatcher combined with a logging
 * exception handler forms the context, which is registered as a singleton. View models resolve
 * their constructor arguments by type with get(), so each type they ask for must be declared in a
 * loaded module. The login, account and logger managers are not constructed here but looked up by
 * key from ServiceManager and cast to their interfaces.
 */
package com.dortevik.hm2.core.di

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dortevik.hm.core.interfaces.IAccountManager
import com.dortevik.hm.core.interfaces.ILoggerManager
import com.dortevik.hm.core.interfaces.ILoginManager
import com.dortevik.hm.core.managers.AnalyticsManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.ui.home.DarwinUpgradeRequiredDialogViewModel
import com.dortevik.hm.ui.promonitoring.ProMonitoringActivateViewModel
import com.dortevik.hm.ui.promonitoring.ProMonitoringContactsViewModel
import com.dortevik.hm.ui.promonitoring.ProMonitoringHomeLocationViewModel
import com.dortevik.hm.ui.promonitoring.ProMonitoringSafewordViewModel
import com.dortevik.hm.ui.promonitoring.ProMonitoringSettingsViewModel
import com.dortevik.hm.ui.promonitoring.ProMonitoringSuccessViewModel
import com.dortevik.hm.ui.promonitoring.ProMonitoringTriggersViewModel
import com.dortevik.hm.utils.HMLog
import com.dortevik.hm.utils.system.ResourceProvider
import com.dortevik.hm2.core.service.web.ConfigWebApi
import com.dortevik.hm2.interactor.AccountInteractor
import com.dortevik.hm2.interactor.GetDevicesInteractor
import com.dortevik.hm2.repository.device.DevicesLocalRepository
import com.dortevik.hm2.repository.device.DevicesRemoteRepository
import com.dortevik.hm2.ui.more.viewmodel.MoreAccountViewModel
import com.dortevik.hm2.ui.more.viewmodel.MoreHelpViewModel
import com.dortevik.hm2.ui.more.viewmodel.NotificationDevicesViewModel
import com.dortevik.hm2.ui.more.viewmodel.PickSupportPhoneNumberViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

// Logs uncaught coroutine failures and reports them to Crashlytics
private val exceptionHandler = object : AbstractCoroutineContextElement(
    CoroutineExceptionHandler
), CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        // The context's string form and the exception message go to HMLog, then the throwable is
        // recorded in Crashlytics; a null message is passed on as is.
        HMLog.errorWithCause(context.toString(), exception.message, exception)
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}

private val dispatcher: CoroutineDispatcher = Dispatchers.IO

/**
 * Adding the handler to the dispatcher yields one CoroutineContext, so coroutines started with it
 * run on IO and pass uncaught exceptions to the handler above.
 */
private val coroutineContext = dispatcher + exceptionHandler

private val coroutineModule = module {
    // Both entries are singletons keyed by type, so consumers request CoroutineDispatcher or
    // CoroutineContext and get these same objects.
    single { dispatcher }
    single { coroutineContext }
}

private val accountModule = module {
    viewModel { MoreAccountViewModel(get()) }
    // A factory creates a new interactor on every request, resolving its two arguments by type.
    factory { AccountInteractor(get(), get()) }
}

private val darwinUpgradeModule = module {
    // The explicit type arguments pin each dependency; ILoggerManager is supplied by the
    // ServiceManager factory in the pro monitoring module.
    viewModel {
        DarwinUpgradeRequiredDialogViewModel(
            get<AnalyticsManager>(),
            get<ILoggerManager>(),
            get<ResourceProvider>()
        )
    }
}

private val notificationDevicesModule = module {
    viewModel { NotificationDevicesViewModel(get()) }
    factory { GetDevicesInteractor(get(), get(), get()) }
    // ConfigWebApi is resolved and getHmsWebService called each time a repository is created.
    factory { DevicesRemoteRepository(get<ConfigWebApi>().getHmsWebService()) }
    // Every request returns the same repository, so any state it keeps is shared by all its users.
    single { DevicesLocalRepository() }
}

private val proMonitoringModule = module {
    viewModel { ProMonitoringActivateViewModel(get()) }
    viewModel { ProMonitoringHomeLocationViewModel(get()) }
    viewModel {
        ProMonitoringContactsViewModel(
            get(),
            get()
        )
    }
    viewModel { ProMonitoringSafewordViewModel(get()) }
    viewModel { ProMonitoringTriggersViewModel(get()) }
    viewModel { ProMonitoringSuccessViewModel(get()) }
    viewModel { ProMonitoringSettingsViewModel(get()) }
    viewModel { MoreHelpViewModel(get(), get(), get(), get(), get()) }
    viewModel { PickSupportPhoneNumberViewModel(get(), get()) }

    // Each request repeats the lookup; the cast throws ClassCastException if the object under that
    // key does not implement the interface.
    factory {
        ServiceManager.getInstance().getManager("login") as ILoginManager
    }
    factory {
        ServiceManager.getInstance().getManager("account") as IAccountManager
    }
    factory {
        ServiceManager.getInstance().getManager("logger") as ILoggerManager
    }
}

private val allModules = listOf(
    coroutineModule,
    accountModule,
    darwinUpgradeModule,
    proMonitoringModule,
    notificationDevicesModule
)

/**
 * Returns the same list instance on every call.
 */
fun getViewModelModules(): List<Module> = allModules
