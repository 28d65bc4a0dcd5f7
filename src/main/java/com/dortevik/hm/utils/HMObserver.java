/*
 * Adapts a Kotlin function into one LiveData Observer that can listen to several sources and
 * detach from all of them at once. observe registers that shared Observer with observeForever and
 * records the source. Each emitted value passes through dispatchValue to the subscriber.
 * unsubscribe removes the Observer from every recorded source.
 */
package com.dortevik.hm.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class HMObserver<T> implements HMSubscription<T> {

    private final Observer<T> observer;
    private final Set<LiveData<T>> sources;
    private final Function1<T, Unit> subscriber;

    public HMObserver(Function1<? super T, Unit> subscriber) {
        Intrinsics.checkNotNullParameter(subscriber, "subscriber");

        this.subscriber = (Function1<T, Unit>) subscriber;
        this.sources = new LinkedHashSet<LiveData<T>>();

        this.observer = (data) -> this.dispatchValue(this, data);
    }

    private static <T> void dispatchValue(HMObserver<T> observer, final T data) {

        // A null emission throws here rather than reaching the subscriber.
        Intrinsics.checkNotNullParameter(data, "data");
        observer.subscriber.invoke((T) data);
    }

    @Override
    public void unsubscribe() {

        Iterator<LiveData<T>> iterator = this.sources.iterator();

        while (iterator.hasNext()) {
            LiveData<T> source = iterator.next();
            source.removeObserver(this.observer);
        }

        // Clearing keeps a later unsubscribe from touching old sources.
        this.sources.clear();
    }

    public final HMSubscription<T> observe(LiveData<T> liveData) {

        Intrinsics.checkNotNullParameter(liveData, "liveData");
        // observeForever ignores lifecycles, so values keep arriving until unsubscribe; LiveData
        // requires this call on the main thread.
        liveData.observeForever(this.observer);
        this.sources.add(liveData);
        return this;
    }
}
