/*
 * Holds one shared twitter4j setup built from the app's consumer key and secret, and keeps a
 * cached OAuth request token. Callers get the shared object through getInstance, fetch the request
 * token for the browser sign-in, and later post tweets using the access token and secret stored in
 * SharedPreferences. reset swaps the shared object for a new one, which drops the cached request
 * token.
 */
package com.milenex.inphoshop.android.activity.twitter;

import android.content.SharedPreferences;

import com.milenex.inphoshop.android.constants.Config;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterConnectUtils {
	private Twitter twitter;
	private TwitterFactory twitterFactory;
	/**
	 * Null until the first getRequestToken call, then reused.
	 */
	private RequestToken requestToken;

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static TwitterConnectUtils instance = new TwitterConnectUtils();

	/** Creates a new instance of TwitterConnectUtils */
	public TwitterConnectUtils() {
		requestToken = null;
		twitterFactory = null;
		Configuration conf = null;
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(Config.TWITTER_CONSUMER_KEY);
		cb.setOAuthConsumerSecret(Config.TWITTER_CONSUMER_SECRET);
		conf = cb.build();
		twitterFactory = new TwitterFactory(conf);
		// Until setTwitterFactory is called this client has only consumer credentials and no user
		// access token.
		twitter = twitterFactory.getInstance();
		requestToken = null;
	}

	public TwitterFactory getTwitterFactory() {
		return twitterFactory;
	}

	public void setTwitterFactory(AccessToken accessToken) {
		// Only the client is replaced; the factory and its consumer configuration stay the same.
		twitter = twitterFactory.getInstance(accessToken);
	}

	public Twitter getTwitter() {
		return twitter;
	}

	/**
	 * True only when both the stored token and secret exist and each differs from the matching
	 * Config access value. For example, a stored token equal to Config.TWITTER_ACCESS_TOKEN gives
	 * false. Any exception while reading prefs also gives false.
	 */
	public boolean isConnectionAuthenticated(SharedPreferences prefs) {
		boolean result = false;
		try {

			String token = prefs.getString("oauth_token",
					null);
			String secret = prefs.getString(
					"oauth_token_secret", null);
			if (token != null && secret != null
					&& !token.equals(Config.TWITTER_ACCESS_TOKEN)
					&& !secret.equals(Config.TWITTER_ACCESS_SECRET)) {
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Builds a new client from the shared instance's factory and the stored credentials rather
	 * than using the twitter field. Missing prefs fall back to empty strings, and a failure from
	 * updateStatus reaches the caller as a TwitterException.
	 */
	public void sendTweet(SharedPreferences prefs, String message)
			throws TwitterException {
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");

		if (token != null && secret != null) {
			AccessToken accessToken = new AccessToken(token, secret);
			TwitterConnectUtils connectUtils = TwitterConnectUtils.getInstance();
			TwitterFactory twitterFactory = connectUtils.getTwitterFactory();
			twitter4j.Twitter twitter = twitterFactory.getInstance(accessToken);
			twitter.updateStatus(message);
		}

	}

	public RequestToken getRequestToken() throws TwitterException {
		if (requestToken == null) {
			twitter4j.Twitter twitter = twitterFactory.getInstance();
			// The callback URI is sent with the request so the service redirects there after the
			// user authorizes.
			requestToken = twitter
					.getOAuthRequestToken("x-oauthflow-twitter://callback");
		}
		return requestToken;
	}

	public static TwitterConnectUtils getInstance() {
		return instance;
	}

	public void reset() {
		// This replaces only the static reference; the object it is called on, and any references
		// callers already hold, keep their old state.
		instance = new TwitterConnectUtils();
	}

}
