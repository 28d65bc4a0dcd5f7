/*
 * Shows the terms page in a web view and records whether the user accepts it, returning RESULT_OK
 * or RESULT_CANCELED to the caller. Accept stays disabled until a page finishes loading; accepting
 * stores is_eula_read as true in preferences. The back button, the up icon and any main-frame load
 * or HTTP error all go through cancelEula, which also sets remember-me on the login manager.
 */
package com.dortevik.hm.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.ILoginManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.ui.common.BaseActivity;
import com.dortevik.hm.ui.common.ObservableWebView;
import com.dortevik.hm.utils.SystemUtils;

public class EulaActivity extends BaseActivity implements View.OnClickListener {
	private ObservableWebView webView;
	private Button backButton;
	private Button acceptButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eula);

		Toolbar toolbar = findViewById(R.id.eula_toolbar);
		toolbar.setTitle(R.string.eula_screen_title);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
		
		backButton = findViewById(R.id.eula_back);
		backButton.setOnClickListener(this);
		acceptButton = findViewById(R.id.eula_accept);
		acceptButton.setOnClickListener(this);
		acceptButton.setEnabled(false);

		webView = findViewById(R.id.eula_text_content);
		webView.setWebViewClient(new EulaWebViewClient());
		// Uses the system's first locale, not the app's. Country CA selects the first page; any
		// other country, including an empty one, selects the second.
		String locale = Resources.getSystem().getConfiguration().getLocales().get(0).getCountry();
		if (locale.equalsIgnoreCase("CA")) {
			webView.loadUrl("https://www.vendor-ca.example/legal/residential-terms-and-conditions/?is_embed=1");
		} else {
			webView.loadUrl("https://www.vendor.example/legal/residential-terms-and-conditions/?is_embed=1");
		}
		if (SystemUtils.isDebugBuild()) {
			// This switch is static, so it enables remote debugging for every WebView in the
			// process.
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			cancelEula();
		}
		// After cancelling, home still falls through to the superclass, and its return value is
		// passed back.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.eula_back) {
			cancelEula();
		} else if (id == R.id.eula_accept) {
			acceptEula();
		}
	}

	private class EulaWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs before super, and on every finished load, including later navigations within
			// the page.
			enableAccept();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Errors for images, scripts or other subresources are ignored; only a failed main
			// document cancels.
			if (request.isForMainFrame()) {
				cancelEula();
			}
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			if (request.isForMainFrame()) {
				cancelEula();
			}
		}
	}

	public void enableAccept() {
		acceptButton.setEnabled(true);
	}

	private void cancelEula() {
		ServiceManager serviceManager = ServiceManager.getInstance();
		ILoginManager loginManager = (ILoginManager) serviceManager.getManager("login");
		// Sets remember-me before returning RESULT_CANCELED with an empty intent.
		loginManager.setRememberMe(true);
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}

	private void acceptEula() {
		ServiceManager serviceManager = ServiceManager.getInstance();
		IStorageManager storageManager = (IStorageManager) serviceManager.getManager("storage");
		// The flag is stored before finishing, so it is written before the caller sees RESULT_OK.
		storageManager.getPreferenceHelper().putBoolean("is_eula_read", true);
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	private static Intent createIntent(Context context) {
		return new Intent(context, EulaActivity.class);
	}

	public static void start(Activity activity) {
		Intent intent = createIntent(activity);
		// Request code 1 identifies this screen's result to the calling activity.
		activity.startActivityForResult(intent, 1);
	}
}
