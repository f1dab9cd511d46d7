/*
 * Shows a claimed coupon's merchant, code, brief and redeem place from DataCache, and drives a
 * Facebook share of that offer. On the first resume after creation it either reuses an open active
 * session or clicks the login button. Each session change then reaches onSessionStateChange, which
 * asks for the user's profile and, once it arrives, builds the share fields in postToFb from
 * cached deal data and a link string fetched from the server. Those fields go to the native share
 * dialog, or to a feed dialog when the native one can't be shown. Lifecycle calls and activity
 * results are forwarded to UiLifecycleHelper, and errors whose messages show the user cancelled or
 * denied are ignored.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.SplashPage;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.utils.FacebookConnectUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DetailCouponActivity extends BaseScreenActivity{
	
	/**
	 * Login button, also clicked in code from onResume to start a login.
	 */
	private LoginButton facebook;
	/**
	 * Set in onCreate and cleared on the first onResume, so the automatic login-and-share runs
	 * once per creation rather than on every resume.
	 */
	private boolean isOncreate;
	private UiLifecycleHelper uiHelper;
	/**
	 * Receives every session state change reported through uiHelper.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);						
		}
	};
	
	/**
	 * Prefix for the share's name; the merchant name is appended in postToFb.
	 */
	private String CONTENT_REDEEM_COUPON_FACEBOOK_MSG = "I've claimed an offer from ";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.detailcoupon);
		
		// With either cached object missing there is nothing to show, so the flow restarts from the
		// splash screen. uiHelper stays null on this path.
		if(DataCache.getInstance().getCouponDetail()==null	|| DataCache.getInstance().getDetailDeal()==null){
			Intent i = new Intent(this,SplashPage.class);
			startActivity(i);
			finish();
		}else{
			Log.i("Flow", "Coupon create");
			facebook = (LoginButton) findViewById(R.id.btn_facebook_custom_2);
			isOncreate = true;
			uiHelper = new UiLifecycleHelper(this, callback);
			uiHelper.onCreate(savedInstanceState);
		
			facebookInit();
			
			setDetailCouponView();
		}
	}
	
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Errors with a null message, or with text showing the user cancelled or denied, are
		// passed over without an alert.
		if (exception != null) {
			if (exception.getMessage() != null
					&& !exception.getMessage().contains("cancel")&& !exception.getMessage().contains("The user denied the app")) {
				showErrorFacebook();
			}
		} else if (state.isOpened()) {
			// An opened state with no error leads to the share; other states do nothing here.
			loginProcessFacebook(session);
		}
	}
	 
	private void loginProcessFacebook(Session session){
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {
							// postToFb makes blocking network calls (checkServer, then getUrl)
							// inside this callback before any dialog is built.
							Bundle bundle = postToFb();
							// The native share dialog gets the bundle fields one by one; the
							// feed-dialog fallback gets the same bundle whole.
							if (FacebookDialog.canPresentShareDialog(getApplicationContext(),FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
								FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(DetailCouponActivity.this)
										.setLink(bundle.getString("link"))
										.setName(bundle.getString("name"))
										.setPicture(bundle.getString("picture"))
										.setCaption(bundle.getString("caption"))
										.setDescription(bundle.getString("description"))
										.build();
								// Tracking the pending call lets uiHelper match the share's result
								// in onActivityResult.
								uiHelper.trackPendingDialogCall(shareDialog.present());
							}else{
								FacebookConnectUtils.getInstance().publishFeedDialog(DetailCouponActivity.this, bundle, DetailCouponActivity.this);
							}	
						}else{
							showErrorFacebook();
						}
					}
				});
		request.executeAsync();
	}
	
	private void facebookInit() {
		// These read permissions are requested when the login button starts a login.
		facebook.setReadPermissions(Arrays.asList("user_location","user_birthday","user_likes","public_profile","email"));
	}

	private void showErrorFacebook() {
		// Reports a generic failure when online and the no-internet text when the connectivity
		// check fails.
		if(InternetConnection.checkInternetConnectionOn()){
			showAlert("Facebook Connect Failed");
		}else{
			showAlert(getString(R.string.no_internet_msg));
		}
		
	}

	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // uiHelper exists only when onCreate found both cached objects.
	        if (uiHelper != null) {
	            uiHelper.onDestroy();
	        }
	    }
	 
	 	@Override
	    protected void onPause() {
	        super.onPause();
	        // The SDK helper must see each lifecycle step to keep session and pending dialog
	        // state.
	        uiHelper.onPause();
	    }
	 
	 	@Override
	    public void onSaveInstanceState(Bundle bundle) {
	        super.onSaveInstanceState(bundle);
	        uiHelper.onSaveInstanceState(bundle);
	    }
	 	
	 	
	 	@Override
	 	public void onResume(){
	 		super.onResume();
	 		uiHelper.onResume();
	 		if(isOncreate){
	 			// The check runs 100 ms later on the main thread, after onResume has returned.
	 			android.os.Handler handler = new android.os.Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// An open active session goes straight to the share; otherwise the click
						// starts a login whose result arrives through callback.
						if(Session.getActiveSession()!=null && Session.getActiveSession().isOpened()){
							loginProcessFacebook(Session.getActiveSession());
						}else{
							facebook.performClick();
						}						
					}
				}, 100);
	            isOncreate = false;
			}
	 	}
	 	
	 	private Bundle postToFb(){
			Log.d("PTY","postToFb starts.");
			
			Bundle params = new Bundle();
			
			// The server string holds a link and an optional picture separated by "||". For
			// example "a||b" sets link "a" and picture "b", while "a" sets only the link. An empty
			// result leaves the bundle empty, so every share field read from it is null.
			String temp = getUrl();
			if(!StringHelpers.isNull(temp)){
				// split takes a regex, so each pipe is escaped.
				String[] url = temp.split("\\|\\|");
				params.putString("name",CONTENT_REDEEM_COUPON_FACEBOOK_MSG+DataCache.getInstance().getDetailDeal().getMerchantname());
				params.putString("link", url[0]);	
				// The cached count already holds this claim (DetailDealActivity added it). A count of
				// "5" gives "5 people have claimed this.", and "1" gives "1 person has claimed
				// this.". A non-numeric count throws NumberFormatException.
				Integer coupons =  Integer.valueOf(DataCache.getInstance().getDetailDeal().getClaimedcoupon());
				if(coupons==1){
					params.putString("caption", coupons+ " person has claimed this.");
				}else{
					params.putString("caption", coupons+ " people have claimed this.");
				}
			
				params.putString("description", DataCache.getInstance().getDetailDeal().getDetail());
				if(url.length>1){
					params.putString("picture", url[1]);
				}
			}
			
			
			
			return params;
		}
	 	
	 	/**
	 	 * Posts osversion=Android to the server-information URL only when checkServer returns 200.
	 	 * It returns the response body, or "" when the server check fails or the request throws.
	 	 */
	 	public String getUrl(){
			// Create a new HttpClient and Post Header
			HttpParams httpParameters = new BasicHttpParams();		
			int timeoutConnection = 1000 * 10;//wait for 10 seconds at most while connecting to the server
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
			int timeoutSocket = 1000 * 10;//wait for 10 seconds at most while fetching data
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(Config.URL_ROOT + Constants.URL_SERVER_INFORMATION);
			String url = "";
			// checkServer returns 0 on an exception, which never equals HTTP_OK, so the post is
			// skipped.
			if(checkServer() == HttpURLConnection.HTTP_OK){
				try {
					// Add your data
					List nameValuePairs = new ArrayList(1);
					nameValuePairs.add(new BasicNameValuePair("osversion","Android"));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);		
					url = inputStreamToString(response.getEntity().getContent());
					
				} catch (ClientProtocolException e) {
					logger.error("error in postData. "+e.getMessage(),e);
					
				} catch (IOException e) {
					logger.error("error in postData. "+e.getMessage(),e);
					
				}
			}
			return url;
		}
	 	
	 	/**
	 	 * Sends a GET to the root URL and returns its status code, or 0 when opening or connecting
	 	 * throws.
	 	 */
	 	public int checkServer(){
			try {
			    URL u = new URL(Config.URL_ROOT+"/");
			    HttpURLConnection huc =  (HttpURLConnection)u.openConnection();
			    huc.setRequestMethod("GET");
			    huc.connect() ; 
			    return huc.getResponseCode() ;
			} catch (Exception e) {
			    logger.error("Server Failed",e);
			}
			return 0;
		}
		
		/**
		 * Joins lines without separators, so a body of "a\nb" becomes "ab".
		 */
		private String inputStreamToString(InputStream is) throws IOException {
			String line = "";
			StringBuilder total = new StringBuilder();
			
			// Wrap a BufferedReader around the InputStream
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));

			// Read response until the end
			while ((line = rd.readLine()) != null) { 
				total.append(line); 
			}
			
			// Return full string
			return total.toString();
		}
	 
	 
	 //GUI
	 	private void setDetailCouponView(){
	 		//Merchant Name
	 		TextView txtMerchant = (TextView)findViewById(R.id.detailCouponMerchantName);
	 		// Both cached objects are read without null checks; this runs only after onCreate
	 		// confirmed both are present.
	 		txtMerchant.setText(DataCache.getInstance().getDetailDeal().getMerchantname());
	 		//CouponCode
	 		TextView txtName = (TextView)findViewById(R.id.detailCouponCode);
	 		txtName.setText(DataCache.getInstance().getCouponDetail().getCouponcode());
	 		//Brief
	 		TextView txtBrief = (TextView)findViewById(R.id.detailCouponBrief);
	 		txtBrief.setText(DataCache.getInstance().getDetailDeal().getBrief());
	 		//Redeem
	 		TextView txtRedeemAt = (TextView)findViewById(R.id.detailCouponRedeemAt);
	 		txtRedeemAt.setText(DataCache.getInstance().getCouponDetail().getRedeemAt());
	 		//OK
	 		Button btnOk = (Button)findViewById(R.id.detailcoupon_ok);
	 		btnOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The OK button simply leaves the screen as Back would.
					onBackPressed();
				}
			});
	 	}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Share results go through uiHelper; errors are filtered with the same cancel and
			// denial text as session errors, and completion only prints to standard output.
			uiHelper.onActivityResult(requestCode, resultCode, data,
					new FacebookDialog.Callback() {
						@Override
						public void onError(FacebookDialog.PendingCall pendingCall,Exception error, Bundle data) {
							if (error.getMessage() != null
									&& !error.getMessage().contains("cancel") && !error.getMessage().contains("The user denied the app")) {
								showErrorFacebook();
							}
						}

						@Override
						public void onComplete(
								FacebookDialog.PendingCall pendingCall,
								Bundle data) { 
							System.out.println("ok");
						}
					});
		}
		
		public void showAlert(String error) {
			// No alert is built for a finishing activity; dismiss errors in the OK handler are
			// swallowed.
			if (this == null || isFinishing()) {
				return;
			}
			
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.service_unavail_title)
				.setMessage(error)
				.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dlg, int sumthin) {
						try {
							dlg.dismiss();
						} catch (Exception e) {
						}
					}
				}).show();
		}
	

}
