/*
 * Handle that detaches a listener; HMObserver implements it across every LiveData it observes.
 */
package com.dortevik.hm.utils;

public interface HMSubscription<T> {

    void unsubscribe();
}
