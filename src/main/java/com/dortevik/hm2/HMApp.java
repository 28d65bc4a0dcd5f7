/*
 * Application base class that starts Koin when the process is created and supplies the WorkManager
 * configuration. onCreate runs the platform setup and then initKoin. initKoin registers
 * ERROR-level Koin logging and the application context, then loads the app, view-model and
 * repository modules into the global Koin context.
 */
package com.dortevik.hm2;

import android.util.Log;

import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.dortevik.hm2.core.di.AppModuleKt;
import com.dortevik.hm2.core.di.RepositoryModuleKt;
import com.dortevik.hm2.core.di.ViewModelModuleKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.KoinApplication;
import org.koin.core.logger.Level;

public abstract class HMApp extends MultiDexApplication implements Configuration.Provider {

    private final void initKoin() {
        final HMApp app = this;
        // Koin is started on the global context, so definitions become resolvable from anywhere
        // once onCreate has returned.
        org.koin.core.context.GlobalContextExtKt.startKoin(org.koin.core.context.GlobalContext.INSTANCE, koinApplication -> configureKoin(app, koinApplication));
    }

    private static final Unit configureKoin(HMApp app, KoinApplication koinApplication) {
        Intrinsics.checkNotNullParameter(koinApplication, "$this$startKoin");
        KoinExtKt.androidLogger(koinApplication, Level.ERROR);
        // Registering the context here is what lets module definitions call androidContext(scope),
        // as AppModuleKt does.
        KoinExtKt.androidContext(koinApplication, app);
        // Modules are concatenated in the order app, view-model, repository and passed as one
        // list.
        koinApplication.modules(CollectionsKt.plus(CollectionsKt.plus(AppModuleKt.getAppModules(), ViewModelModuleKt.getViewModelModules()), RepositoryModuleKt.getModules()));
        return Unit.INSTANCE;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager reads this provider's configuration, which logs at DEBUG level and above.
        Configuration config = new Configuration.Builder()
                .setMinimumLoggingLevel(Log.DEBUG)
                .build();
        Intrinsics.checkNotNullExpressionValue(config, "build(...)");
        return config;
    }

    @Override
    public void onCreate() {
        // The platform setup runs first so the application is ready before Koin receives it as its
        // context.
        super.onCreate();
        initKoin();
    }
}
