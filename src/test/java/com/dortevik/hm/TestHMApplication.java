package com.dortevik.hm;

import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm2.repository.AccountStorage;

import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * The app's own application for tests (robolectric.properties): Robolectric makes one per test
 * in the same process, where a real start has a fresh process and so no Koin yet, no
 * ServiceManager with the managers (and their stored state) of an earlier start, and no account
 * data in AccountStorage. It also gives the host the device's contacts provider, which Robolectric
 * lacks, as its stand-in.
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
        AccountStorage.INSTANCE.setAccount(null);
        AccountStorage.INSTANCE.setAccountInfo(null);
        AccountStorage.INSTANCE.setCallForwardingList(null);
        AccountStorage.INSTANCE.setProfile(null);
        AccountStorage.INSTANCE.setSessionId(null);
        AccountStorage.INSTANCE.setUserAddress(null);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        super.onCreate();
    }
}
