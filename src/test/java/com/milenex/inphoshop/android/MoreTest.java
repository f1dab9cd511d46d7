/*
 * Walks through the Settings, Debug mode, About, Feedback and bottom-menu screens, using the
 * helpers inherited from AppTestCase. Each test starts at the login screen or logs in, clicks a
 * view by id, and takes the screen that follows with next(). It then checks views on that screen,
 * intents the app started, or what the server object recorded.
 */
package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.AboutActivity;
import com.milenex.inphoshop.android.activity.view.DebugModeActivity;
import com.milenex.inphoshop.android.activity.view.FeedbackActivity;
import com.milenex.inphoshop.android.activity.view.PubWebActivity;
import com.milenex.inphoshop.android.activity.view.SettingActivity;
import com.milenex.inphoshop.android.constants.AppProfile;

public class MoreTest extends AppTestCase {

	@Test
	public void settingsHideChangePasswordForGuests() {
		// The guest path: btnWithoutLogin goes on without an account, so the settings below are
		// those shown to a guest.
		Activity login = startApp();
		click(login, R.id.btnWithoutLogin);
		click(next(), R.id.settingLayout);
		Activity settings = next();
		assertTrue(settings instanceof SettingActivity);
		// A guest has no password to change, so that button is GONE while debug mode stays
		// reachable.
		assertEquals(View.GONE, settings.findViewById(R.id.settings_btn_change_pass).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_btn_debug_mode).getVisibility());
	}

	@Test
	public void debugModeIsKeptAndUploadsTheLog() {
		click(logIn("alice", "secret1"), R.id.settingLayout);
		Activity settings = next();
		click(settings, R.id.settings_btn_debug_mode);
		Activity debug = next();
		assertTrue(debug instanceof DebugModeActivity);
		((ToggleButton) debug.findViewById(R.id.debug_mode_toogle)).setChecked(true);
		// Checking the toggle on its own is expected to switch the shared AppProfile.DEBUG_MODE to
		// "on", with no save button in between.
		assertEquals("on", AppProfile.DEBUG_MODE);
		click(debug, R.id.debug_mode_send_debug);
		assertTrue(dialogMessage().startsWith("Send the debug log ("));
		// The upload follows the negative button, so in this dialog that button is the one that
		// sends.
		pressDialog(DialogInterface.BUTTON_NEGATIVE);
		// The upload arrives later, so the test polls the server's list until exactly one log is
		// there. The log must then mention authLogin.
		waitUntil(() -> server.deviceLogs.size() == 1);
		assertTrue(server.deviceLogs.get(0).contains("authLogin"));
	}

	@Test
	public void aboutShowsTheAppAndItsLinks() {
		click(logIn("alice", "secret1"), R.id.aboutLayout);
		Activity about = next();
		assertTrue(about instanceof AboutActivity);
		assertEquals("InphoMall Shopping Mall", ((TextView) about.findViewById(R.id.about_tvNameApps)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().startsWith("Version "));
		click(about, R.id.about_website);
		// The website link is opened through the intent's data URI. The like link instead starts
		// PubWebActivity in the app and passes the page in the "bundleWeb" extra.
		assertEquals("http://localhost:8089/about", shadowOf(app()).getNextStartedActivity().getDataString());
		click(about, R.id.about_like);
		// getNextStartedActivity removes each intent as it reads it, so every click is checked
		// right after it is made.
		Intent page = shadowOf(app()).getNextStartedActivity();
		assertEquals(PubWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://localhost:8089/facebook-page", page.getStringExtra("bundleWeb"));
		click(about, R.id.other_apps);
		assertEquals("http://localhost:8089/other-apps", shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void feedbackNeedsStarsCommentAndEmailThenIsSent() {
		click(logIn("alice", "secret1"), R.id.aboutLayout);
		click(next(), R.id.about_feedback);
		Activity feedback = next();
		assertTrue(feedback instanceof FeedbackActivity);
		// The checks run in a fixed order: rating, then comment, then email. Each send with the
		// next field missing shows that field's required message.
		click(feedback, R.id.sendFeedback);
		assertEquals(app().getString(R.string.feedback_rate_req), dialogMessage());
		click(feedback, R.id.rateFeed3);
		click(feedback, R.id.sendFeedback);
		assertEquals(app().getString(R.string.feedback_comment_req), dialogMessage());
		type(feedback, R.id.inputComments, "Nice mall");
		click(feedback, R.id.sendFeedback);
		assertEquals(app().getString(R.string.feedback_email_req), dialogMessage());
		type(feedback, R.id.inputEmail, "alice@example.com");
		click(feedback, R.id.sendFeedback);
		assertEquals(app().getString(R.string.add_feedback_success), dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		// The neutral button on the success dialog also closes the feedback screen.
		assertTrue(feedback.isFinishing());
		// Clicking rateFeed3 is expected to store a rating of 4. The recorded line joins rating,
		// email and comment with "|".
		assertEquals("4|alice@example.com|Nice mall", server.feedback.get(0));
	}

	@Test
	public void bottomMenuHighlightsTheCurrentTabAndTheOptionsMenuFitsTheUser() {
		Activity home = logIn("alice", "secret1");
		assertTrue(home.findViewById(R.id.homeLayout).isSelected());
		// Under the app type set up for these tests, the bottom menu shows the floor plan and
		// hides nearby.
		assertEquals(View.VISIBLE, home.findViewById(R.id.floorPlanLayout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.nearbyLayout).getVisibility());
		click(home, R.id.inboxLayoutMenu);
		Activity inbox = next();
		assertTrue(inbox.findViewById(R.id.inboxLayoutMenu).isSelected());
		assertFalse(inbox.findViewById(R.id.homeLayout).isSelected());
		// RoboMenu starts empty. Calling onPrepareOptionsMenu on it shows which items the inbox
		// screen gives a logged-in user: Logout, but no Home.
		RoboMenu menu = new RoboMenu(inbox);
		inbox.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menuLogout));
		assertNull(menu.findItem(R.id.menuHome));
	}
}
