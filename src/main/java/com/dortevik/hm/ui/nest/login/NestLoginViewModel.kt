/*
 * Runs a browser-based login: startAuth asks the interactor for auth info and sets a loading
 * state. The shared authListener then writes every outcome into one LiveData. An auth URL arrives
 * as a success carrying the URL, finished authentication as a success with null data, and failures
 * as an error with the message. The WebView client, once installed by the screen, watches
 * navigations for a redirect carrying both state and code and passes them to
 * interactor.authenticate, whose result comes back through the same listener. Observers tell the
 * URL step from completion by whether the data is null.
 */
package com.dortevik.hm.ui.nest.login

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dortevik.hm.core.nest.interactor.AuthInteractor
import com.dortevik.hm.core.nest.interactor.AuthInteractorImpl
import com.dortevik.hm.core.nest.interactor.AuthListener
import com.dortevik.hm.utils.Resource

class NestLoginViewModel : ViewModel() {
    private val interactor: AuthInteractor by lazy { AuthInteractorImpl() }
    private val resultLiveData by lazy { MutableLiveData<Resource<String>>() }
    val webViewClient = NestWebViewClient()
    val authListener = object : AuthListener {
        override fun onError(message: String?) {
            // LiveData requires value to be set on the main thread, so these callbacks must arrive
            // there.
            resultLiveData.value = Resource.error(message, null)
        }

        override fun onSuccess() {
            resultLiveData.value = Resource.success(null)
        }

        override fun onAuthUrl(url: String) {
            resultLiveData.value = Resource.success(url)
        }
    }

    /**
     * Each call returns the same LiveData instance, so repeated calls share one stream.
     */
    fun startAuth(): LiveData<Resource<String>> {
        interactor.getAuthInfo(authListener)
        resultLiveData.value = Resource.loading(null)
        return resultLiveData
    }

    inner class NestWebViewClient : WebViewClient() {

        // Intercepts the redirect carrying both "state" and "code" and finishes authentication with them.
        private fun handleRedirect(uri: Uri): Boolean {
            val state = uri.getQueryParameter("state")
            val code = uri.getQueryParameter("code")

            // True only when both parameters are non-empty. That cancels loading the redirect page
            // in the WebView, and all other URLs load normally.
            return (!state.isNullOrEmpty() && !code.isNullOrEmpty()).also {
                if (it) interactor.authenticate(state!!, code!!, authListener)
            }
        }

        /**
         * This is the String overload, which Android deprecated in API 24. Both overloads forward
         * to handleRedirect so older and newer WebViews behave alike.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            return handleRedirect(uri)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return handleRedirect(request.url)
        }
    }
}
