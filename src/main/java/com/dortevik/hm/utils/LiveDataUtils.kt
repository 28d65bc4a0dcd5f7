package com.dortevik.hm.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import com.dortevik.hm2.core.entity.HSResponse

/**
 * Each value of the source, converted.
 */
fun <X, Y> map(source: LiveData<X>, mapper: (X) -> Y): LiveData<Y> =
    source.map(mapper)

/**
 * Observes for as long as the subscription is not unsubscribed, without a lifecycle owner.
 */
fun <T> subscribe(source: LiveData<T>, subscriber: (T) -> Unit): HMSubscription<T> =
    HMObserver(subscriber).observe(source)

/**
 * Calls onChange with each value while the owner is at least started.
 */
fun <T> observe(liveData: LiveData<T>, owner: LifecycleOwner, onChange: (T) -> Unit) {
    liveData.observe(owner, Observer { onChange(it) })
}

@JvmName("observeValues")
fun <T> LiveData<T>.observe(owner: LifecycleOwner, onChange: (T) -> Unit) = observe(this, owner, onChange)

fun <T> LiveData<T>.observeChanges(owner: LifecycleOwner, onChange: (T) -> Unit) = observe(this, owner, onChange)

fun <T> LiveData<T>.observeData(owner: LifecycleOwner, onChange: (T) -> Unit) = observe(this, owner, onChange)

fun <T> LiveData<T>.observeWith(owner: LifecycleOwner, onChange: (T) -> Unit) = observe(this, owner, onChange)

/**
 * Like observe, but null values are skipped.
 */
fun <T> LiveData<T>.observeNonNull(owner: LifecycleOwner, onChange: (T) -> Unit) {
    observe(owner, Observer { if (it != null) onChange(it) })
}

fun <T> observeResponse(liveData: LiveData<HSResponse<T>>, owner: LifecycleOwner, onResponse: (HSResponse<T>) -> Unit) =
    observe(liveData, owner, onResponse)
