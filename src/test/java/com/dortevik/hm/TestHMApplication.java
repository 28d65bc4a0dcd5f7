package com.dortevik.hm;

import org.koin.core.context.GlobalContextExtKt;

/**
 * The app's own application for tests (robolectric.properties): Robolectric makes one per test
 * in the same process, where a real start has a fresh process and so no Koin yet.
 */
public class TestHMApplication extends HMApplication {
    @Override
    public void onCreate() {
        GlobalContextExtKt.stopKoin();
        super.onCreate();
    }
}
