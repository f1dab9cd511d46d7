/*
 * Opens the Share tab of deal D1, reached from the featured list, and checks each sharing channel.
 * Email and SMS are checked through the started intents. Facebook posts are checked through the
 * WebDialog.POSTED list. Twitter goes through a full OAuth sign-in against the test server, then
 * tweets again with no sign-in.
 */
package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.facebook.widget.WebDialog;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.twitter.PrepareRequestTokenActivity;
import com.milenex.inphoshop.android.activity.view.PubWebActivity;
import com.milenex.inphoshop.android.constants.Config;

public class ShareTest extends AppTestCase {

	private Activity shareTab(Activity home) {
		return tab(openDeal(home, R.id.FeaturedList, "D1"), R.id.tabhostDetaiLDeal, "Share");
	}

	@Test
	public void shareByEmailOpensTheMailChooserWithTheLink() {
		Activity share = shareTab(logIn("alice", "secret1"));
		click(share, R.id.btn_email);
		// The share link is fetched before the intent starts, so the test waits. peek leaves the
		// intent queued for the getNextStartedActivity that follows.
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Check Out Noodle House", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("http://localhost:8089/app"));
	}

	@Test
	public void shareBySmsSendsTheTextAndLink() {
		Activity share = shareTab(logIn("alice", "secret1"));
		click(share, R.id.btn_sms);
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent sms = shadowOf(app()).getNextStartedActivity();
		// "smsto:" has no number, so the user chooses the recipient.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("http://localhost:8089/app"));
		// with the server out of reach, no message without its link: the service alert instead
		Config.URL_ROOT = "http://localhost:9";
		click(share, R.id.btn_sms);
		assertEquals(app().getString(R.string.service_unavail_msg), dialogMessage());
		// null here means no SMS intent was started.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void shareOnFacebookPostsTheDealThroughTheFeedDialog() {
		Activity login = startApp();
		// The login screen's Facebook button signs in, and the dialog that follows is acknowledged
		// before home opens.
		click(login, R.id.btn_facebook);
		dialogMessage();
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		Activity share = shareTab(next());
		// POSTED is a static list that can already hold posts, so the test compares against the
		// count taken before the click.
		int posted = WebDialog.POSTED.size();
		click(share, R.id.btn_facebook);
		waitUntil(() -> WebDialog.POSTED.size() == posted + 1);
		assertEquals("http://localhost:8089/app", WebDialog.POSTED.get(posted).getString("link"));
		assertEquals(app().getString(R.string.posted_facebook), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tweetAfterSigningInToTwitterThenAtOnce() {
		Activity home = logIn("alice", "secret1");
		Activity share = shareTab(home);
		click(share, R.id.btn_twitter);
		dialogMessage();
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		Activity prepare = next();
		assertTrue(prepare instanceof PrepareRequestTokenActivity);
		Activity auth = next();
		assertTrue(auth instanceof PubWebActivity);
		// The sign-in page is the server's authenticate URL, passed in the "bundleWeb" extra.
		assertTrue(auth.getIntent().getStringExtra("bundleWeb").startsWith("http://localhost:8089/oauth/authenticate"));
		WebView page = (WebView) auth.findViewById(R.id.pub_web_view_web_view);
		// Acts as if the page redirected to the app's callback scheme with a request token and
		// verifier. The screen is expected to finish and the tweet to be sent.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "x-oauthflow-twitter://callback?oauth_token=rt&oauth_verifier=v1");
		waitUntil(() -> auth.isFinishing());
		assertEquals(app().getString(R.string.tweet_sent), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.tweets().size());

		Activity another = tab(openDeal(home, R.id.FeaturedList, "D2"), R.id.tabhostDetaiLDeal, "Share");
		// Already signed in, so confirming tweets at once, with no sign-in screen.
		click(another, R.id.btn_twitter);
		dialogMessage();
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> server.tweets().size() == 2);
		assertTrue(server.tweets().get(1).contains("Urban Threads"));
		// the same status again is refused as a duplicate
		click(another, R.id.btn_twitter);
		dialogMessage();
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> app().getString(R.string.error_twitter_duplicate).equals(ShadowToast.getTextOfLatestToast()));
		click(another, R.id.buttonClearSession);
		assertEquals(app().getString(R.string.reset_account_msg), dialogMessage());
		// Clearing the session must remove the oauth_token kept in the default shared preferences.
		assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app()).getString("oauth_token", null) == null);
	}
}
