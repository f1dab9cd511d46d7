/*
 * Displays a web page in a WebView, taking the URL and an optional title from the intent extras
 * under KEY_URL and KEY_TITLE. The two-argument onCreate does all the setup and lets subclasses
 * pass their own layout, which must hold the web_view and webViewTitle views. The one-argument
 * form uses generic_webview. A spinner dialog is shown at start and dismissed when the page
 * reports full progress or the activity is destroyed. Back moves through WebView history while the
 * view is focused and can go back.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.utils.StringHelpers;

public class GenericWebViewActivity extends BaseScreenActivity {
	public static final String KEY_URL = "url";
	public static final String KEY_TITLE = "title";
	protected WebView webView;
	protected TextView titleView;
	/**
	 * Holds the last value passed to setFitToScreen; false until the first call.
	 */
	private boolean isFitToScreen;
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState, layout);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.please_wait);
		progressDialog.setIcon(android.R.drawable.ic_dialog_info);
		progressDialog.setMessage(getResources().getString(R.string.loading_web_page));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Shown before anything loads; it is dismissed by onProgressChanged at 100 or by onDestroy
		// if still showing.
		progressDialog.show();
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		final Activity activity = this;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Load errors appear as a short toast with the WebView's description text.
				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
			}
		});
		// Activities and WebViews measure progress with different scales.
		// The progress meter will automatically disappear when we reach 100%
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports 0 to 100 and the activity's progress bar uses 0 to 10000, so 45
				// percent becomes 4500.
				activity.setProgress(progress * 100);
				if (progress == 100) {
					progressDialog.dismiss();
				}
			}
		});
		// The title is optional: when it is absent the title view is hidden instead of shown
		// empty.
		String title = getIntent().getExtras().getString(KEY_TITLE);
		titleView = (TextView) findViewById(R.id.webViewTitle);
		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
		// Called last, after both clients are attached, so the first load already reports progress
		// and errors; subclasses may override it.
		showPage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.generic_webview);
	}

	@Override
	public void onDestroy() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Show page with some check.
	 */
	protected void showPage() {
		String url = getIntent().getExtras().getString(KEY_URL);
		// Loading is skipped when StringHelpers.isNull reports the url as missing.
		if (!StringHelpers.isNull(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Handle back button, if the webview isn't focused, return to previous
	 * activity. Whereas if webview is focus and can go back, will navigate to
	 * previous page.
	 */
	@Override
	public void onBackPressed() {
		if (webView.isFocused() && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
			finish();
		}
	}

	public void setFitToScreen(boolean isFitToScreen) {
		this.isFitToScreen = isFitToScreen;
		// Both settings follow the flag together: overview mode with a wide viewport lets the page
		// zoom out to the screen width.
		webView.getSettings().setLoadWithOverviewMode(isFitToScreen);
		webView.getSettings().setUseWideViewPort(isFitToScreen);
	}

	public boolean isFitToScreen() {
		return isFitToScreen;
	}
}
