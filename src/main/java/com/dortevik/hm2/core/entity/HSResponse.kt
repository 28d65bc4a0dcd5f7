package com.dortevik.hm2.core.entity

import com.dortevik.hm2.core.net.error.HSError

/**
 * Result of a request as the view models see it: loading (with the data known so far), done with
 * its data, or failed with an error.
 */
sealed class HSResponse<out T> {

    data class Loading<out T>(val data: T? = null) : HSResponse<T>()

    data class Success<out T>(val data: T) : HSResponse<T>()

    data class Failure<out T>(val error: HSError) : HSResponse<T>()

    /**
     * Chains a next step on success; a failure is passed on with its error, and loading stays
     * loading without data.
     */
    inline fun <R> then(next: (T) -> HSResponse<R>): HSResponse<R> = when (this) {
        is Success -> next(data)
        is Failure -> Failure(error)
        is Loading -> Loading()
    }
}
