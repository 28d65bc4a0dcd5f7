/*
 * Shows the configured node's activation page in a WebView and returns the outcome to the activity
 * that started it for result. Every navigation is intercepted: a link carrying a non-empty spn
 * query value ends the screen with RESULT_OK and that value as an extra, while any other link is
 * sent to an outside app. The swipe-refresh layout serves only as a loading spinner, switched on
 * when a page starts and off when it finishes or fails. Leaving by back or by the close icon goes
 * through a confirm dialog, which ends the screen with RESULT_CANCELED.
 */
package com.dortevik.hm.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Node;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.SystemUtils;

public class ActivationActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
	private WebView webView;
	private SwipeRefreshLayout refreshLayout;
	private MaterialDialogFragment cancelDialog;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activation);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar_layout));
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(R.string.activation_title);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeAsUpIndicator(R.drawable.ic_close);
		}

		refreshLayout = findViewById(R.id.refresh);
		// The pull gesture is disabled; the web client callbacks drive the layout's spinner
		// instead.
		refreshLayout.setEnabled(false);
		refreshLayout.setOnRefreshListener(this);

		webView = findViewById(R.id.web_view);
		webView.setWebViewClient(new ActivationWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);

		loadActivationUrl();
	}

	private void loadActivationUrl() {
		// When no configured node is found, the page stays blank and the user only sees an error
		// dialog; nothing retries automatically.
		Node node = SystemUtils.findConfiguredNode(this);
		if (node != null) {
			webView.loadUrl(node.getAddress());
		} else {
			MaterialDialogFragment.newSimpleDialog(getString(R.string.activation_url_not_avalible_msg),
				getString(R.string.ok), "").showDialog(getSupportFragmentManager());
			HMLog.error("ActivationActivity", getString(R.string.activation_url_not_avalible_msg));
		}
	}

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, ActivationActivity.class);
		// Request code 2 is what the caller receives in onActivityResult, along with RESULT_OK or
		// RESULT_CANCELED.
		activity.startActivityForResult(intent, 2);
	}

	@Override
	public void onRefresh() {
		loadActivationUrl();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon is shown as a close icon, so it asks for confirmation instead of
		// navigating up.
		if (item.getItemId() == android.R.id.home) {
			showCancelDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The first back press opens the confirm dialog; while that dialog is attached, back falls
		// through to the default handling.
		if(cancelDialog != null && cancelDialog.isAdded()) {
			super.onBackPressed();
		} else {
			showCancelDialog();
		}
	}

	private void showCancelDialog() {
		// Each call builds a new dialog and replaces the field that onBackPressed checks. Only the
		// positive button cancels and closes the screen; the negative button just dismisses the
		// dialog.
		cancelDialog = MaterialDialogFragment.createDialogWithListener(
			getString(R.string.activation_cancel_dialog_title),
			getString(R.string.activation_cancel_dialog_msg),
			getString(R.string.activation_cancel_dialog_pos_btn),
			getString(R.string.activation_cancel_dialog_neg_btn),
			new MaterialDialogFragment.OnClickDialogListener() {
				@Override
				public void onPositiveClick(DialogFragment dialog) {
					dialog.dismiss();
					setResult(Activity.RESULT_CANCELED);
					finish();
				}

				@Override
				public void onNegativeClick(DialogFragment dialog) {
					dialog.dismiss();
				}
			});
		cancelDialog.showDialog(getSupportFragmentManager());
	}

	private class ActivationWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
			return handleUrl(Uri.parse(urlStr));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(request.getUrl());
		}

		// An "spn" query parameter completes activation; any other link opens outside the app.
		private boolean handleUrl(Uri url) {
			String spn = url.getQueryParameter("spn");
			// For example, a link ending in ?spn=abc finishes with the extra spn=abc, while spn=
			// with an empty value is treated like any other link.
			if (!TextUtils.isEmpty(spn)) {
				Intent intent = new Intent();
				intent.putExtra("spn", spn);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
				SystemUtils.startActivitySafely(ActivationActivity.this, intent);
			}
			// Returning true in both branches stops the WebView from loading any navigated link
			// itself.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			refreshLayout.setRefreshing(false);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The spinner turns on at each page start and off at finish or at any error callback,
			// so it does not stay on after a failed load.
			refreshLayout.setRefreshing(true);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			refreshLayout.setRefreshing(false);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			refreshLayout.setRefreshing(false);
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			refreshLayout.setRefreshing(false);
		}
	}
}
