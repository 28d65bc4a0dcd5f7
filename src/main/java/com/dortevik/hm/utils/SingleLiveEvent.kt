/*
 * Turns LiveData into a one-shot event. setValue raises a pending flag, and the wrapped observer
 * atomically clears it before delivering. As a result, a value reaches only one observer callback
 * and is not replayed when an observer re-subscribes.
 */
package com.dortevik.hm.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T : Any>() : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Every observer is wrapped, but they all share one flag, so only the first to run
        // consumes each value.
        if (hasObservers()) {
            HMLog.warn(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Wrap the observer so each value is delivered only once
        super.observe(owner, Observer { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun setValue(t: T?) {
        // The flag must be set before super.setValue dispatches, or the wrapper would drop this
        // value.
        pending.set(true)
        super.setValue(t)
    }

    companion object {
        private val TAG = "SingleLiveEvent"
    }

}
