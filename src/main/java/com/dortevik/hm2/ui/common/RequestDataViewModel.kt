/*
 * Runs suspending blocks in viewModelScope for subclasses and returns the Job, so the work is
 * cancelled when the view model is cleared.
 */
package com.dortevik.hm2.ui.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class RequestDataViewModel : ViewModel() {
    protected fun requestData(block: suspend () -> Unit): Job {
        return viewModelScope.launch {
            block()
        }
    }
}
