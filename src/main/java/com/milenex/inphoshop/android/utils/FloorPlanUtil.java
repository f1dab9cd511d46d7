package com.milenex.inphoshop.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets up a WebView for a floor-plan page: the page's script runs (it calls the screen's
 * JavaScript interface), its links stay in the view, and a page that fails to load closes the
 * progress dialog.
 */
public class FloorPlanUtil {

	public static void setFloorPlanWebViewSetting(WebView webView, final Activity activity,
			final ProgressDialog progressDialog) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				if (progressDialog.isShowing() && !activity.isFinishing()) {
					progressDialog.dismiss();
				}
			}
		});
	}
}
