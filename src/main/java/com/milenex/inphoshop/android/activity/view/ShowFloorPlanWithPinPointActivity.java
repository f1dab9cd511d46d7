/*
 * Shows a floor plan and highlights one outlet area given by the "areaId" extra. showPage clears
 * form data and cache, adds a bridge named "Android" and zooms out to a wide viewport. After each
 * page finishes loading, it calls the page's show() with the escaped id; the inherited showPage
 * then loads the page. The page can call retrievePinpointCenter with "x,y", and after a one-second
 * background wait the view scrolls so that point is centred.
 */
package com.milenex.inphoshop.android.activity.view;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milenex.inphoshop.android.utils.AsynctaskUtils;

/**
 * The activity for show the merchant on the map
 *
 */
public class ShowFloorPlanWithPinPointActivity extends GenericWebViewActivity {

	@Override
	protected void showPage() {
		final String areaId = getIntent().getStringExtra("areaId");
		Log.d("Inphomall", "show outlet in area "+areaId);
		webView.clearFormData();		
		webView.clearCache(true);
		webView.addJavascriptInterface(new FloorPlanJSInterface(webView), "Android");
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setUseWideViewPort(true);
		webView.setInitialScale(0);
		
		
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.loadUrl("javascript:show('"+escapeJsString(areaId)+"');");
			}
			
		});
		
		super.showPage();
	}
	
	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(value).toCharArray()) {
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int i = hex.length(); i < 4; i++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}
	
	class FloorPlanJSInterface {
		private WebView webView;
		public FloorPlanJSInterface(WebView webView){
			this.webView = webView;
		}
		
		public void retrievePinpointCenter(String centerString){
			
			if(centerString != null){
				
				String[] centerStr = centerString.split(",");
				// Expects two integers separated by a comma; any other form throws from parseInt
				// or from the array index.
				final int[] center = {Integer.parseInt(centerStr[0]),Integer.parseInt(centerStr[1])};
				AsynctaskUtils.executeAsyncTaskParallel(new AsyncTask<Void,Void,Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {	
							e.printStackTrace();
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						// Negative page coordinates are clamped to 0 before scaling.
						int x = center[0]<0?0:center[0];
						int y = center[1]<0?0:center[1];
						final int _x = x;
						final int _y = y;
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								
								// Multiplies page coordinates by the zoom scale and subtracts half
								// the view size to centre the point. For example, scale 1.5, x 400
								// and width 600 give 600 - 300 = 300. Negative results are clamped
								// to 0.
								int scrollX = (int)(webView.getScale()*_x) - webView.getWidth()/2;
								int scrollY = (int)(webView.getScale()*_y) - webView.getHeight()/2;
								webView.scrollTo(scrollX>0?scrollX:0,scrollY>0?scrollY:0);
							}
														
						});	
					}
				
				});
				
				
			}
				
		}
	}

}
