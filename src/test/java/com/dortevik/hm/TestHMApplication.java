package com.dortevik.hm;

import com.dortevik.hm.core.managers.ServiceManager;

import org.koin.core.context.GlobalContextExtKt;

import java.lang.reflect.Field;

/**
 * The app's own application for tests (robolectric.properties): Robolectric makes one per test
 * in the same process, where a real start has a fresh process and so no Koin yet, and no
 * ServiceManager with the managers (and their stored state) of an earlier start.
 */
public class TestHMApplication extends HMApplication {
    @Override
    public void onCreate() {
        GlobalContextExtKt.stopKoin();
        try {
            Field instance = ServiceManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
