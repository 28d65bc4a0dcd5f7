/*
 * Holds one process-wide, insertion-ordered map from camera id to URL string. The shared instance
 * is created in Holder; getInstance goes through the companion, which reads a Kotlin Lazy built
 * from InstanceProvider, whose invoke returns Holder's instance, so every call yields that same
 * object. Some accessors lock on the instance and others read or change the map without locking.
 */
package com.dortevik.hm.core.butterfleye.keepalive;

import kotlin.collections.CollectionsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StorageUrls {

    public static final Companion companion;
    private static final Lazy instance;
    private Map<Long, String> urls;

    public static StorageUrls getInstance() {
        return companion.getInstance();
    }

    public static final Lazy getInstanceDelegate() {
        return instance;
    }

    private final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public final synchronized void putUrl(long cameraId, String url) {
        this.urls.put(cameraId, url);
    }

    public final String getUrl(long cameraId) {
        Map<Long, String> urlMap = this.urls;
        Long key = cameraId;
        // A missing id is stored with an empty string, so afterwards containsUrl returns true for
        // it and getKeys and getUrls include it.
        Object url = urlMap.get(key);
        if (url == null) {
            url = "";
            urlMap.put(key, "");
        }
        return (String) url;
    }

    public final synchronized String removeUrl(long cameraId) {
        return this.urls.remove(cameraId);
    }

    public final void touch() {
        this.currentTimeMillis();
    }

    /**
     * Returns a new list; later map changes do not show in it.
     */
    public final List<String> getUrls() {
        return CollectionsKt.toList(this.urls.values());
    }

    public final synchronized boolean containsUrl(long cameraId) {
        return this.urls.containsKey(cameraId);
    }

    public final void clear() {
        this.urls.clear();
    }

    public final List<Long> getKeys() {
        return CollectionsKt.toList(this.urls.keySet());
    }

    static {
        // The Lazy does not call InstanceProvider until its first getValue, which is when Holder
        // is loaded and the instance built.
        Lazy lazyInstance = LazyKt.lazy(InstanceProvider.INSTANCE);
        companion = new Companion(null);
        instance = lazyInstance;
    }

    private StorageUrls() {
        // Insertion order means getUrls and getKeys list entries in the order ids were first
        // stored.
        this.urls = (Map) (new LinkedHashMap());
    }

    // Synthetic constructor
    public StorageUrls(DefaultConstructorMarker marker) {
        // Forwards to the private constructor, giving an instance separate from the shared one.
        this();
    }

    public static final class Companion {
        /**
         * Describes the delegated instance property; getInstance reads this entry but its value
         * does not affect the result.
         */
        static final KProperty[] delegatedProperties = new KProperty[]{
                Reflection.property1((new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lcom/dortevik/hm/core/butterfleye/keepalive/StorageUrls;")))
        };

        public final StorageUrls getInstance() {
            Lazy lazyInstance = StorageUrls.getInstanceDelegate();
            Companion companionRef = StorageUrls.companion;
            KProperty property = delegatedProperties[0];
            // Only the Lazy's value decides the returned object; the companion and property locals
            // are unused.
            return (StorageUrls) lazyInstance.getValue();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    static final class Holder {
        public static final Holder INSTANCE;
        private static final StorageUrls instance;

        private Holder() {
        }

        public final StorageUrls getInstance() {
            return instance;
        }

        static {
            Holder holder = new Holder();
            INSTANCE = (Holder) holder;
            // Built when Holder is first loaded, which happens on the Lazy's first read through
            // InstanceProvider.
            instance = new StorageUrls();
        }
    }
}
