/*
 * Displays the page named by the bundleWeb extra in a WebView, with a spinner dialog until loading
 * reaches 100 percent. When launched with an isTwitter extra, it also watches for the Twitter
 * OAuth callback URL and, on the first one, runs RetrieveAccessTokenTask off the UI thread. That
 * task gets a new access token or restores a saved one, posts the tweet_msg extra, and reports
 * back through twitterFlag, errMessage and a status code. onPostExecute then shows the outcome,
 * closes the screen and clears the static OAuth objects held by OAuthRequestTokenTask.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.twitter.OAuthRequestTokenTask;
import com.milenex.inphoshop.android.activity.twitter.TwitterConnectUtils;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class PubWebActivity extends BaseScreenActivity {

	/**
	 * Set to 1 only after a tweet is sent, and reset to 0 when token retrieval fails;
	 * onPostExecute reads it to choose its message.
	 */
	private int twitterFlag = 0;
	private boolean hasProcessTweet = false;
	private WebView webView;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super .onCreate(savedInstanceState, R.layout.pub_web_view);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.please_wait);
		progressDialog.setIcon(android.R.drawable.ic_dialog_info);
		progressDialog.setMessage(getResources().getString(R.string.loading_web_page));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		// Extras are read below without a null check, so callers must always supply at least
		// bundleWeb, as PubActivity does.
		webView = (WebView) findViewById(R.id.pub_web_view_web_view);
		
		if (getIntent().getExtras().containsKey("isTwitter")) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean handled = false;
					// Only the callback URL is intercepted; for any other URL, handled stays false
					// and the WebView loads it itself.
					if (url.startsWith("x-oauthflow-twitter://callback")) {
						// The callback is handled only once; later loads of it go to the web view.
						if (!hasProcessTweet) {
							hasProcessTweet = true;
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PubWebActivity.this);
							Uri uri = Uri.parse(url);
							// The scheme check repeats the prefix test and guards the parse before
							// the task starts.
							if (uri != null && uri.getScheme().equals("x-oauthflow-twitter")) {
								logger.info("Callback received");
								logger.info("Retrieving Access Token");
								// The callback URI becomes the task's only parameter, and
								// doInBackground reads its oauth_verifier query value.
								AsynctaskUtils.executeAsyncTaskParallel(new RetrieveAccessTokenTask(PubWebActivity.this, prefs), uri);
							}
							handled = true;
						}
					}
					return handled;
				}
			});
		} else {
			// A plain WebViewClient keeps link navigation inside this WebView.
			webView.setWebViewClient(new WebViewClient());
		}
		
		String Url = getIntent().getExtras().getString("bundleWeb");
		// The overlay scrollbar style applies only when the URL matches the facebook_page string
		// resource.
		if (Url != null && Url.equals(getResources().getString(R.string.facebook_page))) {
		    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		}
		webView.loadUrl(Url);
		webView.setBackgroundColor(0);
		
		// Form data and cache are cleared each time the screen opens, so no earlier session's
		// entries or cached pages carry over.
		webView.clearFormData();
		webView.clearCache(true);


		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {

				// WebView progress runs from 0 to 100 while the window progress runs from 0 to
				// 10000, so 50 percent becomes 5000.
				setProgress(progress * 100);
				// The spinner shown in onCreate is dismissed only here, once loading reaches 100.
				if (progress == 100) {
					progressDialog.dismiss();
				}
			}
		});
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		
		webView.getSettings().setAppCacheEnabled(false); // Disable Cache
		// JavaScript is switched on for every page this screen loads, not just the Twitter flow.
		webView.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Returns "00" when the token step completes and "01" when it throws. A failed tweet still
	 * returns "00", and its cause is left in errMessage.
	 */
	public class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, String> {
		private String errMessage = "";
		private SharedPreferences prefs = null;

		public RetrieveAccessTokenTask(Context context, 	SharedPreferences prefs) {
			this.prefs = prefs;
		}

		/**
		 * A missing oauth_verifier parameter makes the equalsIgnoreCase call throw, which the
		 * outer catch turns into status "01".
		 */
		protected String doInBackground(Uri... uris) {
			Uri uri = uris[0];
			String oauth_verifier = uri.getQueryParameter("oauth_verifier");

			String status = "00";
			try {
				Twitter twitter = TwitterConnectUtils.getInstance().getTwitter();
				RequestToken requestToken = TwitterConnectUtils.getInstance().getRequestToken();

				// A non-empty verifier is exchanged, together with the request token kept by
				// TwitterConnectUtils, for a new access token. An empty one means a token was
				// saved earlier and is rebuilt from the preferences instead.
				if (!oauth_verifier.equalsIgnoreCase("")) {
					try {
						// this will populate token and token_secret in AccessToken
						AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oauth_verifier);

						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("oauth_token", accessToken.getToken());
						edit.putString("oauth_token_secret", accessToken.getTokenSecret());
						// The token must be committed before the tweet is sent, because sendTweet
						// is given the same preferences.
						edit.commit();

					} catch (TwitterException e) {
						logger.error("Twitter exception", e);
						throw e;
					}
				} else {
					String accessTokenString = prefs.getString("oauth_token", null);
					String accessTokenSecret = prefs.getString("oauth_token_secret", null);
					AccessToken accessToken = new AccessToken(accessTokenString, accessTokenSecret);
					// Restored tokens are handed to TwitterConnectUtils, while new ones are only
					// saved to the preferences.
					TwitterConnectUtils.getInstance().setTwitterFactory(accessToken);
				}
				// Runs only after a token is in place; any exception thrown earlier skips the
				// tweet.
				executeAfterAccessTokenRetrieval();
			} catch (Exception e) {
				twitterFlag = 0;
				logger.error("OAuth - Access Token Retrieval Error", e);
				status = "01";
			}
			return status;
		}

		protected void onPostExecute(String result) {
			// Nothing is shown and the OAuth statics are left alone if the screen is already
			// closing.
			if (!PubWebActivity.this.isFinishing()) {
				if (result.equals("00")) {
					// With status "00", a flag of 0 means sendTweet failed or was skipped, so
					// errMessage is shown instead of the success text.
					if (twitterFlag == 1){
						Toast.makeText(PubWebActivity.this, R.string.tweet_sent, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(PubWebActivity.this, errMessage, Toast.LENGTH_LONG).show();
					}
					finish();
				} else {
					new AlertDialog.Builder(PubWebActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.service_unavail_title)
						.setMessage(R.string.service_unavail_msg)
						.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg, int sumthin) {
										try {
											dlg.dismiss();
											
											finish();
										} catch (Exception inner) {
										}
									}
								}).show();
				}
				// The static consumer and provider are cleared after either outcome, so the next
				// sign-in starts fresh.
				OAuthRequestTokenTask.consumer = null;
				OAuthRequestTokenTask.provider = null;
			}
		}

		private void executeAfterAccessTokenRetrieval() {

			// The tweet is skipped if the screen is closing, leaving twitterFlag at 0.
			if (!PubWebActivity.this.isFinishing()) {

				final String msg = getIntent().getExtras().getString(
						"tweet_msg");
				try {
					// Reads the token from the shared preferences passed to the task.
					TwitterConnectUtils.getInstance().sendTweet(prefs, msg);
					twitterFlag = 1;
				} catch (TwitterException e) {
					// Shown by onPostExecute: this runs on the task's thread.
					errMessage = e.getMessage();
				} catch (Exception e) {
					logger.error("OAuth - Error sending to Twitter", e);
					errMessage = e.getMessage();
				}
			}
		}
	}
}
