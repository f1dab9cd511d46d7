/*
 * Runs the first step of Twitter sign-in off the UI thread and then closes the calling activity.
 * The background step gets a request token from the shared TwitterConnectUtils and opens
 * PubWebActivity on its authentication URL. It also forwards the caller's "tweet_msg" and
 * "activePage" extras. A string status returns to the UI thread, which shows an error dialog
 * before finishing or just finishes.
 */
package com.milenex.inphoshop.android.activity.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.view.PubWebActivity;
import com.milenex.inphoshop.android.constants.Config;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

public class OAuthRequestTokenTask extends AsyncTask<Void, Void, String> {

	final String TAG = getClass().getName();
	private Context context;

	private static final Logger logger = LoggerFactory
			.getLogger(OAuthRequestTokenTask.class);
	/**
	 * Both statics are replaced each time doInBackground runs, so they hold whatever the most
	 * recent task created.
	 */
	public static OAuthProvider provider;
	public static OAuthConsumer consumer;

	/**
	 * We pass the calling activity's context.
	 * 
	 */
	public OAuthRequestTokenTask(Context context) {
		// The context must be an Activity: it is cast to one to read its intent and to finish it.
		this.context = context;
	}

	/**
	 * Retrieve the OAuth Request Token and present a browser to the user to
	 * authorize the token.
	 * 
	 */

	@Override
	protected String doInBackground(Void... params) {

		// "00" is returned unless an exception escapes the inner block, which turns it into "01".
		String status = "00";

		try {
			consumer = new CommonsHttpOAuthConsumer(
					Config.TWITTER_CONSUMER_KEY,
					Config.TWITTER_CONSUMER_SECRET);
			provider = new CommonsHttpOAuthProvider(
					"http://api.twitter.com/oauth/request_token",
					"http://api.twitter.com/oauth/access_token",
					"http://api.twitter.com/oauth/authorize");

			logger.info("Retrieving request token from Google servers");

			try {

				// The singleton caches the token, so repeated runs reuse the first token until
				// TwitterConnectUtils.reset is called.
				RequestToken requestToken = TwitterConnectUtils.getInstance()
						.getRequestToken();
				Intent intent = new Intent(context, PubWebActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_FROM_BACKGROUND);
				intent.putExtra("bundleWeb",
						requestToken.getAuthenticationURL());
				intent.putExtra("isTwitter", true);

				// put data
				intent.putExtra("tweet_msg",
						((Activity) context).getIntent().getStringExtra(
								"tweet_msg"));
				// The tweet text and the originating page name are copied from the caller's intent
				// so the web screen can carry them forward.
				intent.putExtra("activePage",
						((Activity) context).getIntent().getStringExtra(
								"activePage"));
				context.startActivity(intent);

			} catch (TwitterException e) {
				// A TwitterException is handled here, so the status stays "00" and onPostExecute
				// simply finishes the caller with no dialog.
				e.printStackTrace();
			}

		} catch (Exception e) {
			logger.error("Error during OAUth retrieve request token", e);
			status = "01";
		}
		return status;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// On "01" the caller is closed only after the user dismisses the dialog; on any other
		// result it closes immediately.
		if (result.equals("01")) {
			new AlertDialog.Builder(context)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Failed").setMessage("Failed to get url twitter")
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							((Activity) context).finish();
						}
					}).show();
		}else{
			((Activity) context).finish();
		}
	}

}
