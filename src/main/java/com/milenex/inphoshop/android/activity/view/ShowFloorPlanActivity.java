/*
 * Shows a floor plan web page, named by the "url" extra, in a WebView while a spinner dialog is
 * displayed. onCreate shows the dialog and configures the WebView through FloorPlanUtil. It sets
 * the optional title, exposes a JavaScript bridge named "Android" and installs a chrome client
 * that centres the page and closes the dialog once loading finishes. It then loads the page and
 * registers a receiver that reloads the plan on request. Finally it adds itself to its parent
 * FloorInfoActivity, so it must be hosted inside that activity, or the cast or the call on a null
 * parent fails.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Picture;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.dialog.FloorPlanJSInterface;
import com.milenex.inphoshop.android.utils.FloorPlanUtil;
import com.milenex.inphoshop.android.utils.StringHelpers;

/**
 * The activity used to show floor plans
 *
 */
public class ShowFloorPlanActivity extends Activity{
	private WebView webView;
	
	public static final String KEY_URL = "url";
	public static final String KEY_TITLE = "title";
	
	/**
	 * Only records the last value passed to setFitToScreen; the WebView settings are what actually
	 * change the layout.
	 */
	private boolean isFitToScreen;
	
	protected TextView titleView;
	
	private FloorPlanJSInterface js;
	
	protected static Logger logger = LoggerFactory.getLogger(ShowFloorPlanActivity.class);
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.floor_plan);
		
		// The dialog is shown before the WebView is set up and is also handed to FloorPlanUtil. It
		// is closed either by the chrome client below or by showPage when there is no URL.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.please_wait);
		progressDialog.setMessage(getResources().getString(R.string.loading_web_page));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		
		webView = (WebView)findViewById(R.id.web_view);
		FloorPlanUtil.setFloorPlanWebViewSetting(webView,this,progressDialog);
		
		
		// getExtras() is not null-checked, so the launching intent must carry extras. A missing
		// title hides the title view instead of leaving it blank.
		String title = getIntent().getExtras().getString(KEY_TITLE);
		titleView = (TextView)findViewById(R.id.webViewTitle);
		if(title != null){
			titleView.setText(title);
		}else{
			titleView.setVisibility(View.GONE);
		}
		js = new FloorPlanJSInterface(this,this.getIntent().getStringExtra("activePage"));
		webView.addJavascriptInterface(js, "Android");
		
		
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Activity progress runs from 0 to 10000, so the WebView percentage is scaled by
				// 100; for example, 45 becomes 4500.
				setProgress(newProgress*100);				
				if(newProgress == 100){
					
					// The 500 ms delay runs after loading reports 100 and before the page is
					// measured and scrolled.
					view.postDelayed(new Runnable(){

						@Override
						public void run() {
							Picture picture = view.capturePicture();
							// Centres the scaled page horizontally and keeps it at the top. For
							// example, scale 2, picture width 600 and view width 800 give x =
							// (1200 - 800) / 2 = 200.
							view.scrollTo((int)((webView.getScale()*picture.getWidth() - webView.getWidth())/2),0);
							// Any exception from checking or dismissing the dialog is logged
							// rather than thrown.
							try {
								if(progressDialog.isShowing()){
									progressDialog.dismiss();
								}
							} catch (Exception e) {								
								logger.error(e);
							}
						}						
					}, 500);					
				}
			}
		});
		showPage();
		IntentFilter updateFloorPlanIntent = new IntentFilter();
		updateFloorPlanIntent.addAction("updateFloorPlanAndMerchantList");
		registerReceiver(updateFloorPlanReceiver, updateFloorPlanIntent);
		
		 FloorInfoActivity activity =  ((FloorInfoActivity)getParent());
		 activity.addActivity(this);
	}

	
	/**
	 * When StringHelpers reports the URL as null, the dialog is closed at once, because no page
	 * load will ever reach 100 to close it.
	 */
	protected void showPage() {
		
		String url = getIntent().getExtras().getString(KEY_URL);
		if(!StringHelpers.isNull(url)){
	        webView.loadUrl(url);
		}else{
			
			progressDialog.dismiss();
		}
	}

	/**
	 * Set whether the plan will be fitted to screen when loaded
	 * @param isFitToScreen
	 */
	public void setFitToScreen(boolean isFitToScreen) {
		// Overview mode together with a wide viewport makes the WebView zoom out to the page
		// width.
		this.isFitToScreen = isFitToScreen;
		webView.getSettings().setLoadWithOverviewMode(isFitToScreen);
		webView.getSettings().setUseWideViewPort(isFitToScreen);
	}

	/**
	 * Return whether the plan will be fitted to screen when loaded
	 * @return
	 */
	public boolean isFitToScreen() {
		return isFitToScreen;
	}
	
	/**
	 * Registered for the "updateFloorPlanAndMerchantList" action, but it reloads only when the
	 * "action" extra equals "updateFloorPlan"; all other broadcasts are ignored.
	 */
	private BroadcastReceiver updateFloorPlanReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if("updateFloorPlan".equals(intent.getStringExtra("action"))){
				
				updateFloorPlan();
			}			
		}
		
	};
	
	private void updateFloorPlan(){
		webView.reload();
	}
	
	@Override
	protected void onDestroy() {
		
		// Unregisters the receiver registered in onCreate before the activity is torn down.
		if(updateFloorPlanReceiver != null){
			unregisterReceiver(updateFloorPlanReceiver);
		}
		super.onDestroy();
	}
}
