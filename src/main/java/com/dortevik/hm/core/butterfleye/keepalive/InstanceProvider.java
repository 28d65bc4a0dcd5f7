/*
 * Wraps the single StorageUrls held by StorageUrls.Holder as a no-argument function, so
 * StorageUrls' Lazy delegate can produce it on first read.
 */
package com.dortevik.hm.core.butterfleye.keepalive;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InstanceProvider extends Lambda<StorageUrls> implements Function0<StorageUrls> {
    public static final InstanceProvider INSTANCE;

    @Override
    public final StorageUrls invoke() {
        return StorageUrls.Holder.INSTANCE.getInstance();
    }

    InstanceProvider() {
        // Arity 0: invoke takes no arguments.
        super(0);
    }

    static {
        InstanceProvider provider = new InstanceProvider();
        INSTANCE = provider;
    }
}
