/*
 * The activity shows a WebView and a progress bar, and follows the auth result that the view
 * model's startAuth LiveData reports. A success carrying a URL loads it in the WebView, whose
 * client comes from the view model. A success without data opens the structures screen through the
 * device router and closes this one. An error shows a toast with its message, or the generic error
 * title when there is none, and closes the screen.
 */
package com.dortevik.hm.ui.nest.login

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.dortevik.hm.R
import com.dortevik.hm.ui.device.router.AddDeviceRouterImpl
import com.dortevik.hm.utils.Resource

/**
 * Nest account link: opens the auth URL in a WebView; once the redirect is handled the structure
 * choice follows.
 */
class NestLoginActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nest_login)
        webView = findViewById(R.id.nest_login_web_view)
        progress = findViewById(R.id.nest_login_progress)
        val viewModel = ViewModelProvider(this).get(NestLoginViewModel::class.java)
        // These settings are applied before startAuth is observed, and no page is loaded until
        // onResult gets a URL, so that first page already runs with JavaScript and the view
        // model's client.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = viewModel.webViewClient
        viewModel.startAuth().observe(this) { onResult(it) }
    }

    private fun onResult(resource: Resource<String>?) {
        // The progress bar shows only while LOADING; a null resource or any other status hides it.
        progress.visibility = if (resource?.status == Resource.Status.LOADING) View.VISIBLE else View.GONE
        when (resource?.status) {
            Resource.Status.SUCCESS -> {
                val url = resource.data
                // A success without a URL means the account is linked.
                if (url != null) {
                    webView.loadUrl(url)
                } else {
                    AddDeviceRouterImpl(this).navigateToNestStructures()
                    finish()
                }
            }
            Resource.Status.ERROR -> {
                Toast.makeText(this, resource.message ?: getString(R.string.error_dlg_title_error), Toast.LENGTH_LONG).show()
                finish()
            }
            else -> Unit
        }
    }
}
