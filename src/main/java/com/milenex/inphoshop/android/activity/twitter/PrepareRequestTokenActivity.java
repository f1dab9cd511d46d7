package com.milenex.inphoshop.android.activity.twitter;

import android.app.Activity;
import android.os.Bundle;

import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.FullAdsManager;

/**
 * Starts the Twitter sign-in for a tweet (extras tweet_msg and activePage): OAuthRequestTokenTask
 * gets a request token, opens the authentication page in PubWebActivity and closes this screen.
 */
public class PrepareRequestTokenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FullAdsManager.getInstance().resetTime();
		AsynctaskUtils.executeAsyncTaskParallel(new OAuthRequestTokenTask(this));
	}
}
