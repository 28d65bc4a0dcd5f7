/*
 * Declares one Koin module holding three singletons: SystemServiceInteractor built on a
 * SystemServiceProvider, ResourceProvider, and AnalyticsManager wrapping FirebaseAnalytics. Each
 * definition is registered in the root scope as Kind.Single, with no name qualifier and no
 * secondary types, so it is looked up by its class alone. Every factory takes the context from
 * androidContext(scope), which HMApp registers before loading this module. getAppModules exposes
 * the module as a one-element list that HMApp combines with the other module lists.
 */
package com.dortevik.hm2.core.di;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dortevik.hm.core.managers.AnalyticsManager;
import com.dortevik.hm.utils.system.ResourceProvider;
import com.dortevik.hm.utils.system.SystemServiceInteractor;
import com.dortevik.hm.utils.system.SystemServiceProvider;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Options;
import org.koin.core.module.Module;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

public final class AppModuleKt {
    /**
     * The two flags passed to module and makeOptions are false throughout this module.
     */
    private static final Module appModule = org.koin.dsl.ModuleKt.module(false, false, (Function1<Module, Unit>) module -> {
        Intrinsics.checkNotNullParameter(module, "$this$module");
        Options options = module.makeOptions(false, false);
        // One Properties map is created here and handed to all three definitions.
        org.koin.core.definition.Properties properties = new org.koin.core.definition.Properties(new java.util.HashMap<>());
        Qualifier qualifier = module.getRootScope();
        List secondaryTypes = CollectionsKt.emptyList();
        KClass clazz = Reflection.getOrCreateKotlinClass(SystemServiceInteractor.class);
        Kind kind = Kind.Single;
        // The lambda runs only when Koin resolves the type, and as a single its result is reused
        // afterwards.
        Function2 definition = (Function2<Scope, org.koin.core.parameter.DefinitionParameters, SystemServiceInteractor>) (scope, params) -> {
            Intrinsics.checkNotNullParameter(scope, "$this$single");
            Intrinsics.checkNotNullParameter(params, "it");
            return new SystemServiceInteractor(new SystemServiceProvider(ModuleExtKt.androidContext(scope)));
        };
        // The null argument leaves the definition without a name qualifier, so a second unnamed
        // definition for the same class would collide.
        BeanDefinition beanDefinition = new BeanDefinition<>(qualifier, clazz, null, definition, kind, secondaryTypes, options, properties);
        org.koin.core.module.ModuleKt.addDefinition(module.getDefinitions(), beanDefinition);
        Options options2 = module.makeOptions(false, false);
        Qualifier qualifier2 = module.getRootScope();
        List secondaryTypes2 = CollectionsKt.emptyList();
        KClass clazz2 = Reflection.getOrCreateKotlinClass(ResourceProvider.class);
        Function2 definition2 = (Function2<Scope, org.koin.core.parameter.DefinitionParameters, ResourceProvider>) (scope2, params2) -> {
            Intrinsics.checkNotNullParameter(scope2, "$this$single");
            Intrinsics.checkNotNullParameter(params2, "it");
            return new ResourceProvider(ModuleExtKt.androidContext(scope2));
        };
        // kind is still Kind.Single from the first definition, so this is a singleton too.
        BeanDefinition beanDefinition2 = new BeanDefinition<>(qualifier2, clazz2, null, definition2, kind, secondaryTypes2, options2, properties);
        org.koin.core.module.ModuleKt.addDefinition(module.getDefinitions(), beanDefinition2);
        Options options3 = module.makeOptions(false, false);
        Qualifier qualifier3 = module.getRootScope();
        List secondaryTypes3 = CollectionsKt.emptyList();
        KClass clazz3 = Reflection.getOrCreateKotlinClass(AnalyticsManager.class);
        Function2 definition3 = (Function2<Scope, org.koin.core.parameter.DefinitionParameters, AnalyticsManager>) (scope3, params3) -> {
            Intrinsics.checkNotNullParameter(scope3, "$this$single");
            Intrinsics.checkNotNullParameter(params3, "it");
            // FirebaseAnalytics is obtained from the same Koin-provided application context.
            FirebaseAnalytics instance = FirebaseAnalytics.getInstance(ModuleExtKt.androidContext(scope3));
            Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
            return new AnalyticsManager(instance);
        };
        BeanDefinition beanDefinition3 = new BeanDefinition<>(qualifier3, clazz3, null, definition3, kind, secondaryTypes3, options3, properties);
        org.koin.core.module.ModuleKt.addDefinition(module.getDefinitions(), beanDefinition3);
        return Unit.INSTANCE;
    });
    /**
     * Exposing a list lets HMApp join it with the view-model and repository module lists.
     */
    private static final List<Module> appModules = CollectionsKt.listOf(appModule);

    public static final List<Module> getAppModules() {
        return appModules;
    }
}
