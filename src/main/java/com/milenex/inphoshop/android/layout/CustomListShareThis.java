/*
 * Builds a vertical strip of share buttons (Facebook, Twitter, email, SMS) plus a clear-session
 * button for the deal, or otherwise the merchant, held in DataCache. Each tap starts an AsyncTask
 * that shows a spinner and, on the background thread, calls postData to fetch a "||"-separated
 * reply whose first part becomes the share link. The task then composes a message for its channel
 * and returns "00" for success or "01" for failure. onPostExecute then opens the email chooser,
 * the SMS composer, a tweet confirmation dialog or the Facebook share, or shows a
 * service-unavailable alert. The tasks write shared fields (shareUrl, imageUrl, brief, tweetMsg,
 * fbMsg) that later UI-thread steps such as sendTweet and getBundleFacebookPost read back.
 */
package com.milenex.inphoshop.android.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.twitter.PrepareRequestTokenActivity;
import com.milenex.inphoshop.android.activity.twitter.TwitterConnectUtils;
import com.milenex.inphoshop.android.activity.view.OutletDetailActivity;
import com.milenex.inphoshop.android.activity.view.TabbingDealActivity;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.DealDetail;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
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
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import twitter4j.TwitterException;

/**
 * Field initializers run before the constructor body, so every message template below is computed
 * from what DataCache holds when the view is created; later changes to the cache do not alter
 * these templates.
 */
public class CustomListShareThis extends LinearLayout {

	private static final String[] PERMISSIONS = new String[] {"publish_stream", "offline_access"};
	private final static Logger logger = LoggerFactory.getLogger(CustomListShareThis.class);

	/**
	 * Hosting activity; connectFacebook works through its getParent(), and the internet checks,
	 * the clear-session dialog and clearCredentials use it directly.
	 */
	private FragmentActivity _activity;
	/**
	 * Used for dialogs, toasts, strings and startActivity; sendTweet casts it to Activity to reach
	 * the UI thread, so on that path it must be an Activity.
	 */
	private Context context;

	/**
	 * Posted through mTwitterHandler from the background tweet thread, so the toast is shown on
	 * the handler's thread rather than the worker thread.
	 */
	final Runnable mUpdateTwitterNotification = new Runnable() {
		public void run() {
			Toast.makeText(context, R.string.tweet_sent,
					Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * A Handler without a looper argument binds to the thread that constructs this view, which is
	 * where mUpdateTwitterNotification then runs.
	 */
	private final Handler mTwitterHandler = new Handler();

	/**
	 * Assigned in the tweet dialog's Ok handler before sendTweet is called, and sendTweet reads
	 * it, so that order must hold.
	 */
	private SharedPreferences prefs;
	/**
	 * Shared by the email, Twitter and SMS tasks; each sets it back to "" before filling it, so a
	 * previous share's text does not carry over.
	 */
	private String brief="";
	/**
	 * First "||" segment of the postData reply; getBundleFacebookPost also reads it as the post
	 * link.
	 */
	private String shareUrl = "";
	/**
	 * Set only by the Facebook task, from the second "||" segment, and used as the post picture.
	 */
	private String imageUrl = "";
	/**
	 * Chosen by the Twitter task, shown in its confirmation dialog, then either sent by sendTweet
	 * or passed to the token activity.
	 */
	private String tweetMsg = "";
	private String fbMsg = "";
	/**
	 * Forwarded as the "activePage" extra when the Twitter login activity is started; stays ""
	 * unless setActivePage is called first.
	 */
	private String activePage = "";
	/**
	 * Wherever both are consulted, a non-null deal takes priority over the merchant.
	 */
	private DealDetail deal = DataCache.getInstance().getDetailDeal();
	private Merchant merchant = DataCache.getInstance().getMerchant();
	/**
	 * For a merchant named "Kopi" this is "Check out Kopi"; the message builders append the phone
	 * and the final period.
	 */
	private String CONTENT_SHARE_VIA_TWITTER = "Check out " + (deal != null ? deal.getMerchantname() : merchant.getMerchantName());
	/**
	 * First outlet of the deal if it has any, else the first outlet of the merchant, else null;
	 * the size checks keep get(0) off empty lists.
	 */
	private Outlet outlet =deal != null && deal.getOutletList().size() > 0 ? deal.getOutletList().get(0) : ((merchant != null && merchant.getOutlets().size() > 0) ? merchant.getOutlets().get(0) : null);
	/**
	 * Carriage returns are stripped from the location; with no outlet or no location the caption
	 * suffix is "".
	 */
	private String FACEBOOK_SHARE_CAPTION = ((outlet != null) && (outlet.getLocation() != null)) ? outlet.getLocation().replace("\r", "") : "";

	//Customized message when sharing through Facebook
	private String CONTENT_SHARE_VIA_FACEBOOK_MSG = "Check out " + (deal != null ? deal.getMerchantname() : merchant.getMerchantName()) 
	+ ("HappyHours".equals(Config.APP_TYPE) ? "" : (outlet != null && outlet.getFloorUnitName() != null ? (" Unit " + outlet.getFloorUnitName() + ((outlet.getFloor() != null) ? (" Level " + outlet.getFloor().getFloorName()) : "")) : ""));


	/**
	 * Filled in initMessages, because it needs context.getString and context is only assigned in
	 * the constructor body, after the field initializers have run.
	 */
	private String CONTENT_SHARE_VIA_FACEBOOK_DETAIL; 

	/**
	 * The SMS body starts from the Facebook text, e.g. for a non-HappyHours build with unit "12"
	 * on a floor named "L2": "Check out Kopi Unit 12 Level L2".
	 */
	private String CONTENT_SHARE_VIA_SMS = CONTENT_SHARE_VIA_FACEBOOK_MSG;
	/**
	 * HTML source that Html.fromHtml later turns into styled text: the bold message, a blank line,
	 * the mall name for non-HappyHours builds, then an Address line.
	 */
	private String CONTENT_SHARE_VIA_EMAIL = "<b>" + CONTENT_SHARE_VIA_FACEBOOK_MSG 
	+ "</b><br/><br/>" + ("HappyHours".equals(Config.APP_TYPE) ? "" : (" " + DataCache.getInstance().getMall().getMallName())) 
	+ "<br/><b>Address</b>: " + ((outlet != null && outlet.getLocation() != null) ? outlet.getLocation().replace("\r", "") : "");

	/**
	 * initMessages must follow the context assignment, and initShareThis inflates and attaches the
	 * button row once the orientation and top padding are set.
	 */
	public CustomListShareThis(Context context, FragmentActivity activity) {
		super(context);
		_activity = activity;
		this.context = context;
		initMessages();
		setOrientation(LinearLayout.VERTICAL);
		setPadding(0, 5, 0, 0);
		initShareThis();

	}

	/**
	 * The two APP_TYPE choices swap wording: "HappyHours" gives "pub" and "happy hour", any other
	 * value gives "shop" and "deal/promotion".
	 */
	private void initMessages() {
		CONTENT_SHARE_VIA_FACEBOOK_DETAIL = String.format("Download %s now from Google Play to get the latest %s deals! With information about the days and times of the offers, you never need to miss a %s again!" , context.getString(R.string.app_name_long), ("HappyHours".equals(Config.APP_TYPE) ? "pub" : "shop") , ("HappyHours".equals(Config.APP_TYPE) ? "happy hour" : "deal/promotion"));		
	}

	/**
	 * Only affects Twitter shares started after this call, since the value is read when the login
	 * activity is launched.
	 */
	public void setActivePage(String activePage){
		this.activePage = activePage;
	}

	/**
	 * Called from each task's doInBackground, so the network work stays off the UI thread. Returns
	 * "01" when the server check fails or the POST throws; otherwise it returns the raw POST body,
	 * which callers split on "||".
	 */
	public String postData() 
	{
		// Stays "01" on every failure path, and callers compare against exactly this string.
		String responseBody = "01";
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		// Form POST to the server-information endpoint under Config.URL_ROOT.
		HttpPost httppost = new HttpPost(Config.URL_ROOT + Constants.URL_SERVER_INFORMATION);

		// checkServer opens its own HttpURLConnection, so the 10-second limits set above apply
		// only to the POST through httpclient.
		int status = checkServer();

		// Only an exact 200 from the root GET leads to the POST. checkServer returns 0 when it
		// throws, so an unreachable server also ends here with the "01" failure sentinel.
		if(status==200)
		{
			try 
			{
				// Add your data
				List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair> (1);
				// The request body encodes to "osversion=Android".
				nameValuePairs.add(new BasicNameValuePair("osversion", "Android"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				// The POST's status code is not checked here; whatever body comes back is returned
				// to the caller.
				responseBody = inputStreamToString(response.getEntity().getContent());

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}

		return responseBody;
	}

	/**
	 * Returns the HTTP status of a GET on the root URL, e.g. 200 or 503, and 0 when the connection
	 * or request throws; postData proceeds only on 200.
	 */
	public int checkServer(){

		int responseCode = 0;

		try
		{
			URL u = new URL(Config.URL_ROOT + "/");

			HttpURLConnection huc =  ( HttpURLConnection )  u.openConnection (); 

			huc.setRequestMethod ("GET");

			huc.connect () ; 

			responseCode = huc.getResponseCode() ;

			// Reached only when getResponseCode succeeds; if an earlier step throws, the catch
			// below logs and 0 is returned.
			huc.disconnect();

		}
		catch (Exception e) {
			logger.error("Server Failed", e);
		}

		return responseCode;

	}

	/**
	 * readLine drops the line terminators and the lines are joined with no separator, so a body
	 * "a\nb" becomes "ab"; the "||" markers must therefore sit within the text rather than rely on
	 * line breaks.
	 */
	private String inputStreamToString(InputStream is) throws IOException {

		String line = "";
		String result = "";

		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		// Read response until the end
		while ((line = rd.readLine()) != null) { 
			result += line; 
		}

		// Return full string
		return result;
	}

	/**
	 * Inflates clear_sessionbtn without a parent view and adds it as this layout's child; the
	 * indexes 0 to 3 given to setListener must match the cases in action.
	 */
	private void initShareThis() {

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.clear_sessionbtn, null);

		// Clear session
		Button btnCloud = (Button)view.findViewById(R.id.buttonClearSession);
		btnCloud.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// A new task object is made per tap, since an AsyncTask instance can execute only
				// once.
				AsynctaskUtils.executeAsyncTaskParallel(new classClearSession());

			}
		});

		// Facebook
		ImageView btnFacebookImage = (ImageView)view.findViewById(R.id.btn_facebook);
		// Index 0 selects the Facebook case in action; 1, 2 and 3 below select Twitter, email and
		// SMS.
		setListener(btnFacebookImage, 0);

		// Twitter
		ImageView btnTweetImage = (ImageView)view.findViewById(R.id.btn_twitter);
		setListener(btnTweetImage,1);		
		// Email
		ImageView btnEmailImage = (ImageView)view.findViewById(R.id.btn_email);
		setListener(btnEmailImage,2);

		// SMS
		ImageView btnSMSImage = (ImageView)view.findViewById(R.id.btn_sms);
		setListener(btnSMSImage,3);

		this.addView(view);
	}

	/*
	 * Handles the button press effect for the 4 share buttons - sms, twitter, email & facebook
	 */	
	public void setListener(ImageView view, final int index)
	{
		// Only the press tint is handled here; the click itself goes to the OnClickListener set
		// further down.
		view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The tint is applied on press and replaced on release; ACTION_CANCEL is handled
				// too, so the tint does not stay on when the gesture is taken away, e.g. by a
				// scrolling parent.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// When user pressed on view

					view.setColorFilter(0x884A4A4A);

				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					// When user released the press

					view.setColorFilter(0x0000FF00);

				}
				// Returning false leaves the event unconsumed, so the view's normal handling still
				// fires the click listener.
				return false;
			}
		});

		view.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {						
				action(index);				

			}

		});
	}

	/**
	 * Maps a button index to a fresh share task; any index outside 0 to 3 falls through to default
	 * and does nothing.
	 */
	private void action(int index){
		switch (index) {
		case 0: //facebook


			AsynctaskUtils.executeAsyncTaskParallel(new classFacebookShare());

			break;
		case 1: //Twitter


			AsynctaskUtils.executeAsyncTaskParallel(new classShareTwitter());

			break;
		case 2: //email

			AsynctaskUtils.executeAsyncTaskParallel(new classShareEmail());

			break;
		case 3: //SMS

			AsynctaskUtils.executeAsyncTaskParallel(new classShareSMS());

			break;

		default:
			break;
		}
	}

	/**
	 * Email share: postData supplies the link, an HTML body is built from the templates and the
	 * cached outlet phone and brief, and onPostExecute opens a chooser with the SEND intent.
	 */
	class classShareEmail extends AsyncTask<Void, Void,String> {
		private ProgressDialog progress;
		private Intent emailIntent;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner is shown on the UI thread before the background work and is dismissed at
			// the start of onPostExecute.
			progress = new ProgressDialog(context);
			progress.setTitle(context.getString(R.string.please_wait));
			progress.setMessage(context.getString(R.string.loading_data));
			progress.setIcon(android.R.drawable.ic_dialog_info);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Taps outside the dialog do not close it while the task runs.
			progress.setCanceledOnTouchOutside(false);
			progress.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			// Starts as failure, so any exception thrown while composing, caught and ignored
			// below, shows the service-unavailable alert instead of the chooser.
			String result = "01";
			try
			{

				String temp = postData();

				if(temp.equals("01"))	
					result = "01";
				else
				{

					// split takes a regex, so the pipes are escaped; a reply "L1||L2" gives ["L1",
					// "L2"], and the email uses only the first part.
					String [] url = temp.split("\\|\\|");

					shareUrl = url[0];


					// Kept in a field because onPostExecute, on the UI thread, hands it to the
					// chooser.
					emailIntent = new Intent(android.content.Intent.ACTION_SEND);


					String emailMsg = "";
					if(deal!=null)
					{


						// Reads the deal from DataCache again rather than the field; with no
						// outlets or no phone the bare email template is used, otherwise a bold
						// Tel line is appended.
						if(DataCache.getInstance().getDetailDeal().getOutletList() == null || DataCache.getInstance().getDetailDeal().getOutletList().isEmpty() || StringHelpers.isNull(DataCache.getInstance().getDetailDeal().getOutletList().get(0).getPhone()))
						{
							emailMsg = CONTENT_SHARE_VIA_EMAIL;
						}
						else
						{
							emailMsg = CONTENT_SHARE_VIA_EMAIL + "<br/><b>Tel</b>: " + DataCache.getInstance().getDetailDeal().getOutletList().get(0).getPhone();


						}
					}
					else
					{
						// Merchant branch: a Tel line is added when the merchant's first outlet
						// has a phone.
						if(DataCache.getInstance().getMerchant().getOutlets() == null || StringHelpers.isNull(DataCache.getInstance().getMerchant().getOutlets().get(0).getPhone()))
						{
							emailMsg = CONTENT_SHARE_VIA_EMAIL;
						}
						else
						{
							emailMsg = CONTENT_SHARE_VIA_EMAIL + "<br/><b>Tel</b>: " + DataCache.getInstance().getMerchant().getOutlets().get(0).getPhone();


						}
					}



					// Reset so a merchant share, which never sets it below, carries no brief from
					// an earlier deal share.
					brief = "";

					if(deal!=null)
					{
						if(StringHelpers.isNull(DataCache.getInstance().getDetailDeal().getBrief()))
						{
							brief = "";
						}
						else
						{
							// The match is case-insensitive; "InphoMall" labels the brief with the
							// app_name string, any other type with "Happy Hours".
							if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)){
								brief = "<br/><b>" + context.getString(R.string.app_name) + "</b>: " + DataCache.getInstance().getDetailDeal().getBrief();
							}else{
								//Happy hour
								brief = "<br/><b>" + "Happy Hours" + "</b>: " + DataCache.getInstance().getDetailDeal().getBrief();
							}
						}
					}

					// Declares HTML; the EXTRA_TEXT value is the styled text Html.fromHtml
					// produces from the markup.
					emailIntent.setType("text/html");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check Out " + (deal != null ? deal.getMerchantname() : merchant.getMerchantName()));
					// Body order: contact block, brief, three line breaks, the download paragraph,
					// then the share link at the very end.
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,Html.fromHtml(emailMsg + brief + String.format("<br/><br/><br/>Download %s now from Google Play to get the latest %s deals! With information about the days and times of the offers, you never need to miss a %s again! <br/>",context.getString(R.string.app_name_long), ("HappyHours".equals(Config.APP_TYPE) ? "pub" : "shop") , ("HappyHours".equals(Config.APP_TYPE) ? "happy hour" : "deal/promotion")) + shareUrl));



					// Reached only when every step above completed without throwing.
					result = "00";
				}
			}catch(Exception ex)	{	
			}


			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Dismissed before any dialog or activity is shown, whatever the result.
			progress.dismiss();

			if(result.equals("01"))
			{

				AlertDialog.Builder alert = new AlertDialog.Builder(context);

				alert.setTitle(context.getResources().getString(R.string.service_unavail_title));
				alert.setMessage(context.getResources().getString(R.string.service_unavail_msg));
				alert.setIcon(android.R.drawable.ic_dialog_alert);

				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				});

				alert.show();
			}
			else
			{
				// Starts the system chooser over mail-capable apps, titled "Send mail...".
				context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}

		}
	}	

	/**
	 * Facebook share: checks connectivity, needs both the link and the picture from postData,
	 * builds fbMsg, and on success hands off to connectFacebook on the UI thread.
	 */
	class classFacebookShare extends AsyncTask<Void, Void,String> {
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(context);
			progress.setTitle(context.getString(R.string.please_wait));
			progress.setIcon(android.R.drawable.ic_dialog_info);
			progress.setMessage(context.getString(R.string.loading_data));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setCanceledOnTouchOutside(false);
			progress.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "00";
			// With no connection it returns "01" at once, so postData is never attempted.
			if (!InternetConnection.checkInternetConnectionOn(_activity, 1)){
				return "01";
			}
			String temp = postData();
			if(temp.equals("01"))	
				result = "01";
			else
			{
				String [] url = temp.split("\\|\\|");
				// The response must carry both the share link and the image link
				if (url.length < 2) {
					return "01";
				}
				shareUrl = url[0];
				imageUrl = url[1];

				// Cleared so a failed earlier attempt's text is not reused.
				fbMsg = "";
				if(deal!=null)
				{

					if(DataCache.getInstance().getDetailDeal().getOutletList() == null || DataCache.getInstance().getDetailDeal().getOutletList().isEmpty() || StringHelpers.isNull(DataCache.getInstance().getDetailDeal().getOutletList().get(0).getPhone()))
					{
						fbMsg = CONTENT_SHARE_VIA_FACEBOOK_MSG;
					}
					else
					{
						// For a non-HappyHours build this gives e.g. "Check out Kopi Unit 12 Level
						// L2 Tel:<phone> <mall name>."; HappyHours builds omit the mall part.
						fbMsg = CONTENT_SHARE_VIA_FACEBOOK_MSG + " Tel:" + DataCache.getInstance().getDetailDeal().getOutletList().get(0).getPhone() + ("HappyHours".equals(Config.APP_TYPE) ? "" : (" " + DataCache.getInstance().getMall().getMallName() + "."));

					}
				}
				else
				{
					// Merchant branch, same phone and mall suffix rule as the deal branch.
					if(DataCache.getInstance().getMerchant().getOutlets() == null || StringHelpers.isNull(DataCache.getInstance().getMerchant().getOutlets().get(0).getPhone()))
					{
						fbMsg =  CONTENT_SHARE_VIA_FACEBOOK_MSG;
					}
					else
					{
						fbMsg = CONTENT_SHARE_VIA_FACEBOOK_MSG + " Tel:" + DataCache.getInstance().getMerchant().getOutlets().get(0).getPhone() + ("HappyHours".equals(Config.APP_TYPE) ? "" : (" " + DataCache.getInstance().getMall().getMallName() + "."));

					}
				}
				result = "00";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			progress.dismiss();


			// connectFacebook runs here because it shows dialogs and reads the fields just set in
			// doInBackground.
			if("00".equals(result))
			{
				connectFacebook();
			}
			else
			{
				// The alert appears only when checkInternetConnectionOn(_activity, 0) returns
				// true; otherwise this method shows no dialog.
				if (InternetConnection.checkInternetConnectionOn(_activity, 0)){
					AlertDialog.Builder alert = new AlertDialog.Builder(context);

					alert.setTitle(context.getResources().getString(R.string.service_unavail_title));
					alert.setMessage(context.getResources().getString(R.string.service_unavail_msg));
					alert.setIcon(android.R.drawable.ic_dialog_alert);

					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.dismiss();
						}
					});

					alert.show();
				}
			}

		}
	}

	/**
	 * Twitter share: builds a tweet from the templates, trims it to fit the 140-character limit by
	 * dropping parts, asks the user to confirm, then either sends it or starts the login activity.
	 */
	class classShareTwitter extends AsyncTask<Void, Void,String> {
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(context);
			progress.setTitle(context.getString(R.string.please_wait));
			progress.setMessage(context.getString(R.string.loading_data));
			progress.setIcon(android.R.drawable.ic_dialog_info);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setCanceledOnTouchOutside(false);
			progress.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "00";
			if (!InternetConnection.checkInternetConnectionOn(_activity, 1)){
				return "01";
			}
			String tempUrl = postData();

			if(tempUrl.equals("01"))	
				result = "01";
			else
			{
				// Only the first "||" part is used here.
				String [] url = tempUrl.split("\\|\\|");

				shareUrl = url[0];

				brief="";
				String tempMsg;

				if(deal != null)
				{
					if(!StringHelpers.isNull(DataCache.getInstance().getDetailDeal().getBrief()))
					{
						brief = String.format("\n%s Hour: " , context.getString(R.string.shared_message_title)) + DataCache.getInstance().getDetailDeal().getBrief();
					}
					if(DataCache.getInstance().getDetailDeal().getOutletList() == null || DataCache.getInstance().getDetailDeal().getOutletList().isEmpty() || StringHelpers.isNull(DataCache.getInstance().getDetailDeal().getOutletList().get(0).getPhone()))
					{
						tempMsg =  CONTENT_SHARE_VIA_TWITTER + ".";
					}
					else
					{
						tempMsg = CONTENT_SHARE_VIA_TWITTER + ". Tel:" + DataCache.getInstance().getDetailDeal().getOutletList().get(0).getPhone() + ".";
					}
				}
				else
				{
					// Uses the merchant field directly, while the phone below is read from
					// DataCache.
					if(merchant.getOutlets() == null || StringHelpers.isNull(merchant.getOutlets().get(0).getPhone()))
					{
						tempMsg =  CONTENT_SHARE_VIA_TWITTER + ".";
					}
					else
					{
						tempMsg = CONTENT_SHARE_VIA_TWITTER + ". Tel:" + DataCache.getInstance().getMerchant().getOutlets().get(0).getPhone() + ".";
					}
				}				

				// Unlike the email and SMS text, this shorter line has no "now" and no trailing
				// sentence, which keeps the tweet brief.
				String downloadGooglePlayMsg = String.format("Download %s from Google Play to get latest %s deals!",context.getResources().getString(R.string.app_name_long), ("HappyHours".equals(Config.APP_TYPE) ? "pub" : "shop")); 
				String temp = " " + downloadGooglePlayMsg + " " + shareUrl;

				// Each step tries a shorter text until one is under 140 characters. E.g. tempMsg
				// 24 chars, brief 60 and temp 80 total 164, so the brief is dropped and
				// tempMsg+temp at 104 is used; if none fit, tempMsg alone is kept whatever its
				// length.
				if((tempMsg + brief + temp).length() < 140)
					tweetMsg = tempMsg + brief + temp;
				else if((tempMsg + temp).length() < 140)
					tweetMsg = tempMsg + temp;
				else if((CONTENT_SHARE_VIA_TWITTER + "." + temp).length()<140)
					tweetMsg = CONTENT_SHARE_VIA_TWITTER + "." + temp;
				else if((CONTENT_SHARE_VIA_TWITTER + ". " + downloadGooglePlayMsg).length()<140)
					tweetMsg = CONTENT_SHARE_VIA_TWITTER + ". " + downloadGooglePlayMsg;
				else
					tweetMsg = tempMsg;
				result = "00";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress.dismiss();

			// The tweet text is shown first, so the user sees exactly what will be posted before
			// anything is sent.
			if("00".equals(result))
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(context);

				alert.setTitle("Tweet this deal");
				alert.setMessage(tweetMsg);
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Loaded here because sendTweet reads the field on its worker thread.
						prefs = PreferenceManager.getDefaultSharedPreferences(context);

						//Twitter Connection
						if (TwitterConnectUtils.getInstance().isConnectionAuthenticated(prefs))
							sendTweet();
						else {
							// Not authenticated: the login activity gets the tweet text and the
							// page name as extras, and this class does not send the tweet on that
							// path.
							Intent i = new Intent(context, PrepareRequestTokenActivity.class);
							i.putExtra("tweet_msg", tweetMsg);
							i.putExtra("activePage",activePage);
							context.startActivity(i);
						}

					}

				});
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Toast.makeText(context, "Action cancelled", Toast.LENGTH_SHORT).show();
					}
				});
				alert.show();
			}
			else
			{
				// Same rule as the Facebook task: no alert when
				// checkInternetConnectionOn(_activity, 0) returns false.
				if (InternetConnection.checkInternetConnectionOn(_activity, 0)){
					AlertDialog.Builder alert = new AlertDialog.Builder(context);

					alert.setTitle(context.getResources().getString(R.string.service_unavail_title));
					alert.setMessage(context.getResources().getString(R.string.service_unavail_msg));

					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.dismiss();
						}
					});

					alert.show();
				}
			}
		}
	}

	/**
	 * Logs out of both services: closes any Facebook session and clears its tokens, removes the
	 * stored Twitter tokens, and resets TwitterConnectUtils; any exception yields "01" and a
	 * failure alert.
	 */
	class classClearSession extends AsyncTask<Void, Void,String> {
		private ProgressDialog progress;
		private Intent intent;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(context);
			progress.setTitle(context.getString(R.string.please_wait));
			progress.setMessage("Clear Session ...");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setCanceledOnTouchOutside(false);
			progress.setIcon(android.R.drawable.ic_dialog_info);
			progress.show();

		}

		@Override
		protected String doInBackground(Void... params) {

			try{
				// getActiveSession is checked first because with no session there is nothing to
				// close.
				if (Session.getActiveSession() != null) {
					Session.getActiveSession().closeAndClearTokenInformation();
				}	
				// Stored credentials are removed before the Twitter helper is reset; if removal
				// throws, the reset is skipped and "01" is returned.
				clearCredentials();
				TwitterConnectUtils.getInstance().reset();


			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return "01";
			}

			return "00";
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			progress.dismiss();

			if(result.equals("00"))
			{
				// Built on _activity rather than context; the confirmation text comes from
				// reset_account_msg.
				new AlertDialog.Builder(_activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.reset_account_msg)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int sumthin) {
						dlg.dismiss();
					}
				})
				.show();

			}
			else
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setMessage("Failed clear session");
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				});

				alert.show();
			}


		}
	}

	/**
	 * SMS share: composes the text before calling postData, then on success builds a SENDTO intent
	 * that opens the messaging app prefilled.
	 */
	class classShareSMS extends AsyncTask<Void, Void,String> {
		private ProgressDialog progress;
		private Intent intent;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(context);
			progress.setTitle(context.getString(R.string.please_wait));
			progress.setMessage(context.getString(R.string.loading_data));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setCanceledOnTouchOutside(false);
			progress.setIcon(android.R.drawable.ic_dialog_info);
			progress.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "01";
			//Put up the SMS form
			try
			{
				// No number follows "smsto:", so the messaging app opens without a recipient and
				// the user chooses one.
				String uri = "smsto:";

				String smsMsg = "";
				brief = "";


				if(deal!=null)
				{

					if(!StringHelpers.isNull(deal.getBrief()))
					{
						brief = String.format("\n%s: %s" , context.getString(R.string.shared_message_title),DataCache.getInstance().getDetailDeal().getBrief());
					}
					if(deal.getOutletList() == null || deal.getOutletList().isEmpty() || StringHelpers.isNull(deal.getOutletList().get(0).getPhone()))
					{
						smsMsg = CONTENT_SHARE_VIA_SMS;
					}
					else
					{
						// Phone and mall name go on their own lines; HappyHours builds omit the
						// mall line.
						smsMsg = CONTENT_SHARE_VIA_SMS + "\n\nTel:" + DataCache.getInstance().getDetailDeal().getOutletList().get(0).getPhone() + ("HappyHours".equals(Config.APP_TYPE) ? "" : ("\n" + DataCache.getInstance().getMall().getMallName()));
					}
				}
				else
				{
					if(merchant.getOutlets() == null || StringHelpers.isNull(merchant.getOutlets().get(0).getPhone()))
					{
						smsMsg = CONTENT_SHARE_VIA_SMS;
					}
					else
					{
						smsMsg = CONTENT_SHARE_VIA_SMS + "\n\nTel:" + merchant.getOutlets().get(0).getPhone() + ("HappyHours".equals(Config.APP_TYPE) ? "" : ("\n" + DataCache.getInstance().getMall().getMallName()));
					}
				}

				// A "01" here discards the composed text and leads to the service-unavailable
				// alert.
				String temp = postData();

				if(temp.equals("01"))
				{
					result = "01";
				}
				else
				{

					String [] url = temp.split("\\|\\|");

					shareUrl = url[0];

					intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(uri));
					// Body order: contact text, brief, blank line, download line, then the share
					// link.
					intent.putExtra("sms_body", smsMsg + brief + String.format(" \n\nDownload %s now from Google Play to get the latest %s deals! ", context.getString(R.string.app_name_long), ("HappyHours".equals(Config.APP_TYPE) ? "pub" : "shop")) + shareUrl);
					intent.putExtra("compose_mode", true);

					result = "00";
				}
			}catch(Exception ex)	{	
			}


			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			progress.dismiss();

			if(result.equals("00"))
			{
				try{
					// If no app handles SENDTO with an smsto URI, startActivity throws
					// ActivityNotFoundException, and a toast is shown instead.
					context.startActivity(intent);
				} catch(ActivityNotFoundException ex){
					Toast.makeText(context, "There are no sms applications installed.", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.setTitle(context.getResources().getString(R.string.service_unavail_title));
				alert.setMessage(context.getResources().getString(R.string.service_unavail_msg));

				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				});

				alert.show();
			}

		}
	}

	/**
	 * Sends tweetMsg with the stored prefs on a new thread; prefs and tweetMsg must be set first,
	 * as the tweet dialog does. Success posts the confirmation through mTwitterHandler, and
	 * failures are shown as toasts via runOnUiThread.
	 */
	public void sendTweet(){

		Thread t = new Thread() {
			public void run() {

				try {
					TwitterConnectUtils.getInstance().sendTweet(prefs, tweetMsg);
					mTwitterHandler.post(mUpdateTwitterNotification);
				}

				catch (final TwitterException e1)
				{
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							// Twitter rejects repeated identical tweets; a message containing
							// "duplicate" gets the localized error_twitter_duplicate text instead
							// of the raw one.
							if(e1.getMessage().contains("duplicate")){
								Toast.makeText(context, getContext().getString(R.string.error_twitter_duplicate)
										, Toast.LENGTH_LONG).show();
							}
							else{
								Toast.makeText(context, e1.getMessage()
										, Toast.LENGTH_LONG).show();
							}
						}
					});

				}

				catch (final Exception ex)

				{

					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "Cannot send message: " + ex.getMessage()
									, Toast.LENGTH_LONG).show();
						}
					});

					// Logged after the toast is queued; the toast itself runs later on the UI
					// thread.
					logger.error(ex);
				}

			}
		};
		t.start();
	}

	// Share via Facebook, or trigger the Facebook login when there is no open session
	private void connectFacebook() {

		// An open session means the user is logged in and the post can go out directly; otherwise
		// the login path below is taken.
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) { 
			// Up to date session.
			Bundle bundle = getBundleFacebookPost();

			// Prefers the native share dialog when the parent activity can present it, otherwise
			// falls back to FacebookConnectUtils.publishFeedDialog with the same bundle.
			if (FacebookDialog.canPresentShareDialog(_activity.getParent(),
					FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

				FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
						_activity.getParent())
						.setLink(bundle.getString("link"))
						.setName(bundle.getString("name"))
						.setPicture(bundle.getString("picture"))
						.setCaption(bundle.getString("caption"))
						.setDescription(bundle.getString("description"))
						.build();
				// The pending call is tracked through the parent's UiHelper only for
				// OutletDetailActivity and TabbingDealActivity; for any other parent type
				// present() is not invoked here.
				if (_activity.getParent() instanceof OutletDetailActivity){
					((OutletDetailActivity)_activity.getParent()).getUiHelper().trackPendingDialogCall(
							shareDialog.present());
				}else if (_activity.getParent() instanceof TabbingDealActivity){
					((TabbingDealActivity)_activity.getParent()).getUiHelper().trackPendingDialogCall(
							shareDialog.present());
				}
			} else {
				FacebookConnectUtils.getInstance().publishFeedDialog(context,
						bundle, _activity.getParent());
			}

		} else {
			// Without an open session, the click is delegated to whatever handler the parent's
			// btn_facebook_custom view has.
			_activity.getParent().findViewById(R.id.btn_facebook_custom).performClick();
		}
	}

	/**
	 * Collects the post fields under the keys name, link, caption, description and picture, which
	 * connectFacebook reads by the same names; shareUrl, imageUrl and fbMsg must already be set by
	 * the Facebook task.
	 */
	public Bundle getBundleFacebookPost(){

		Bundle params = new Bundle();

		params.putString("name", context.getResources().getString(R.string.app_name_long));
		params.putString("link", shareUrl);
		if(deal!=null){
			if(!StringHelpers.isNull(DataCache.getInstance().getDetailDeal().getBrief())){
				// With a deal brief the caption is fbMsg, then "Happy Hours : " for non-InphoMall
				// builds, the brief, ". " and the location, e.g. "Check out KopiHappy Hours :
				// 1-for-1. <location>"; there is no space between fbMsg and the label.
				params.putString("caption", fbMsg +  ("InphoMall".equalsIgnoreCase(Config.APP_TYPE) ? "" : "Happy Hours : ") + DataCache.getInstance().getDetailDeal().getBrief() + ". " + FACEBOOK_SHARE_CAPTION);
			}else{
				params.putString("caption", fbMsg + FACEBOOK_SHARE_CAPTION);
			}
		}else{
			params.putString("caption", fbMsg + FACEBOOK_SHARE_CAPTION);
		}
		params.putString("description", CONTENT_SHARE_VIA_FACEBOOK_DETAIL);
		params.putString("picture", imageUrl);

		return params;
	}

	/**
	 * Removes the Twitter OAuth token and secret from the default preferences; commit writes
	 * synchronously, which suits the background thread of classClearSession.
	 */
	private void clearCredentials(){

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);

		SharedPreferences.Editor edit = prefs.edit(); 

		edit.remove("oauth_token");
		edit.remove("oauth_token_secret");		          		
		edit.commit();

	}
}
