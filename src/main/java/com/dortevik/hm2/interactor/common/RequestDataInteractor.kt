/*
 * Base for interactors: requestData switches to the context given at construction, runs the block
 * there and returns its HSResponse.
 */
package com.dortevik.hm2.interactor.common

import com.dortevik.hm2.core.entity.HSResponse
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

abstract class RequestDataInteractor(private val coroutineContext: CoroutineContext) {

    suspend fun <T> requestData(block: suspend () -> HSResponse<T>) =
        withContext(coroutineContext) {
            block()
        }

}
