/*
 * Shows a floor-plan web page in a WebView, taking the URL and an optional title from intent
 * extras. A spinner dialog opens at once and closes either after the page reaches full progress
 * and is centred, or right away when no URL is given. A FloorPlanJSInterface built with the
 * activePage extra is exposed to the page's script. Fit-to-screen settings are applied before each
 * load.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.ProgressDialog;
import android.graphics.Picture;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.dialog.FloorPlanJSInterface;
import com.milenex.inphoshop.android.utils.FloorPlanUtil;
import com.milenex.inphoshop.android.utils.StringHelpers;

public class OutletFloorPlanActivity extends BaseScreenActivity {
	public static final String KEY_TITLE = "title";
	public static final String KEY_URL = "url";

	protected TextView titleView;

	private FloorPlanJSInterface js;

	private WebView webView;
	private ProgressDialog progressDialog;
	private boolean isFitToScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.outlet_floor_plan);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.please_wait);
		progressDialog.setMessage(getResources().getString(R.string.loading_web_page));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog is dismissed after the page reaches full progress, or at once in showPage
		// when there is no URL.
		progressDialog.show();

		webView = (WebView) findViewById(R.id.outlet_web_view);
		FloorPlanUtil.setFloorPlanWebViewSetting(webView , OutletFloorPlanActivity.this, progressDialog);

		// The intent must carry extras; the title is optional and its view is hidden when absent.
		String title = getIntent().getExtras().getString(KEY_TITLE); 

		titleView = (TextView) findViewById(R.id.outlet_webViewTitle);
		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}

		activePage = getIntent().getExtras().getString( "activePage");
		js = new FloorPlanJSInterface(this, activePage);
		// Script in the loaded page reaches the interface under the name Android.
		webView.addJavascriptInterface(js, "Android");		
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(final WebView view, int progress) {
				// WebView progress runs from 0 to 100 while Activity progress runs from 0 to
				// 10000, hence the factor of 100.
				OutletFloorPlanActivity.this.setProgress(progress*100);
				if (progress == 100) {
					// Waits 500 ms after full progress before measuring the content, then closes
					// the dialog.
					view.postDelayed(new Runnable(){
						@Override
						public void run() {
							// center the loaded page horizontally
							Picture p = view.capturePicture();
							// Content width times zoom gives the drawn width; 1000 px at scale 1.5
							// in an 800 px view gives (1500 - 800) / 2 = 350 px of scroll, and
							// narrower content gives a negative x.
							float scaleW = 1.0f * p.getWidth() * webView.getScale();
							int x = (int) ( (scaleW - webView.getWidth())/2);
							view.scrollTo(x, 0);
							
							try {
								if(progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							} catch (Exception e) {
								logger.error(e);
							}
						}
					}, 500L);
				}
			}
		});

		showPage();
	}

	/**
	 * Fit-to-screen is set before loading so the settings apply to this page; with no URL there is
	 * no load to end the dialog, so it is dismissed here.
	 */
	protected void showPage() {
		setFitToScreen(true);
		String url = getIntent().getExtras().getString(KEY_URL);
		if (!StringHelpers.isNull(url)) {
			webView.loadUrl(url);
		} else {
			progressDialog.dismiss();
		}
	}	
	
	/**
	 * Overview mode and wide viewport together make the page zoom out to fit its width; the flag
	 * is kept for isFitToScreen.
	 */
	public void setFitToScreen(boolean isFitToScreen) {
		this.isFitToScreen = isFitToScreen;
		this.webView.getSettings().setLoadWithOverviewMode(isFitToScreen);
		this.webView.getSettings().setUseWideViewPort(isFitToScreen);
	}

	public boolean isFitToScreen() {
		return isFitToScreen;
	}
	

}
