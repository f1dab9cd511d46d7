/*
 * These tests drive the account screens end to end against the test mall server, whose data holds
 * the users and cards they log in with. Each test starts from the launcher through startApp or
 * logIn, follows every started screen with next, and reads alerts with dialogMessage. AppTestCase
 * resets the server, the cached data and the login state before each test, so the tests do not
 * depend on each other's order.
 */
package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.milenex.inphoshop.android.activity.ClosingPage;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.ChangePasswordActivity;
import com.milenex.inphoshop.android.activity.view.HomeScreenActivity;
import com.milenex.inphoshop.android.activity.view.LoginActivity;
import com.milenex.inphoshop.android.activity.view.RegistrationActivity;
import com.milenex.inphoshop.android.activity.view.SettingActivity;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.storage.LoyaltyRepository;

public class AccountTest extends AppTestCase {

	@Test
	public void wrongPasswordShowsLoginFailedAndStaysOnLogin() {
		Activity login = startApp();
		submitLogin(login, "alice", "wrong");
		assertEquals(login.getString(R.string.login_failed_msg), dialogMessage());
		// No started screen means the app stays on the login screen after the failure alert.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void userWithACardGetsItStored() {
		logIn("carol", "secret3");
		// The repository must be opened before reading and closed after; the card found here was
		// stored by the login flow.
		LoyaltyRepository cards = new LoyaltyRepository(app());
		cards.open();
		assertEquals("Carol Tan", cards.getLoyalty().getFullName());
		cards.close();
	}

	@Test
	public void guestGetsHomeWithTheGuestMenu() {
		Activity login = startApp();
		click(login, R.id.btnWithoutLogin);
		Activity home = next();
		assertTrue(home instanceof HomeScreenActivity);
		// LOGINID is reset to "" before each test, so "Guest" can only come from the guest button.
		assertEquals("Guest", AppProfile.LOGINID);
		RoboMenu menu = new RoboMenu(home);
		// The menu is prepared by hand on a RoboMenu so its items can be checked: a guest gets
		// home but no logout.
		home.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menuHome));
		assertNull(menu.findItem(R.id.menuLogout));
	}

	@Test
	public void signUpFormChecksThenTakenNameThenSuccess() {
		Activity login = startApp();
		click(login, R.id.btnRegister);
		Activity form = next();
		assertTrue(form instanceof RegistrationActivity);
		((Spinner) form.findViewById(R.id.registration_type)).setSelection(1);
		settle();
		click(form, R.id.btnSubmitregistration);
		// Each submit fixes one field so that the next check in order shows its message: empty
		// name, then the password mismatch, then the e-mail format, and last the server's answer.
		assertEquals(form.getString(R.string.user_req_err), dialogMessage());
		type(form, R.id.txtName, "alice");
		type(form, R.id.txtPass, "pw1");
		type(form, R.id.txtCPassword, "pw2");
		click(form, R.id.btnSubmitregistration);
		assertEquals(form.getString(R.string.pass_not_match), dialogMessage());
		type(form, R.id.txtCPassword, "pw1");
		type(form, R.id.emailTextView, "not-an-email");
		click(form, R.id.btnSubmitregistration);
		assertEquals(form.getString(R.string.email_format_not_valid), dialogMessage());
		type(form, R.id.emailTextView, "bob@example.com");
		click(form, R.id.btnSubmitregistration);
		// "alice" already exists on the server, so the sign-up is refused only after all local
		// checks pass.
		assertEquals(form.getString(R.string.username_taken_msg), dialogMessage());
		type(form, R.id.txtName, "bob");
		click(form, R.id.btnSubmitregistration);
		assertTrue(dialogMessage().startsWith("Welcome to InphoMall"));
		// The neutral button of the welcome dialog moves on to the home screen.
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(next() instanceof HomeScreenActivity);
		assertEquals("bob", AppProfile.LOGINID);
	}

	@Test
	public void memberSignUpChecksTheDateAndAttachesTheCard() {
		Activity login = startApp();
		click(login, R.id.btnRegister);
		// The controller is built here, rather than through next, so the screen can be recreated
		// while the picker is open.
		ActivityController<RegistrationActivity> screen = Robolectric.buildActivity(RegistrationActivity.class,
				shadowOf(app()).getNextStartedActivity()).setup();
		// a date picked after the screen was recreated reaches the form
		click(screen.get(), R.id.setDate);
		settle();
		// Recreating rebuilds the activity, and the fragment manager restores the picker under the
		// "Date Picker" tag.
		screen.recreate();
		settle();
		Activity form = screen.get();
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) ((FragmentActivity) form)
				.getSupportFragmentManager().findFragmentByTag("Date Picker")).getDialog();
		// Months count from zero, so 7 is August and the field must read "17/8/1985".
		picker.updateDate(1985, 7, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("17/8/1985", ((TextView) form.findViewById(R.id.BirthdayText)).getText().toString());
		type(form, R.id.txtName, "dan");
		type(form, R.id.txtPass, "pw");
		type(form, R.id.txtCPassword, "pw");
		type(form, R.id.loyalty_member_id, "L200");
		// Typed over the picked date to check the form's date check; day 32 and month 13 fail it.
		type(form, R.id.BirthdayText, "32/13/1985");
		click(form, R.id.btnSubmitregistration);
		assertEquals("Wrong date Format!", dialogMessage());
		type(form, R.id.BirthdayText, "17/8/1985");
		click(form, R.id.btnSubmitregistration);
		assertTrue(dialogMessage().startsWith("Welcome"));
		LoyaltyRepository cards = new LoyaltyRepository(app());
		cards.open();
		// The card id typed in the form is stored locally once the sign-up succeeds.
		assertEquals("L200", cards.getLoyalty().getLoyaltyCardId());
		cards.close();
	}

	@Test
	public void facebookLoginSignsUpTheSessionUser() {
		Activity login = startApp();
		click(login, R.id.btn_facebook);
		// A first Facebook login signs the session user up and welcomes them like a new account.
		assertTrue(dialogMessage().startsWith("Welcome"));
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		Activity home = next();
		assertTrue(home instanceof HomeScreenActivity);
		assertEquals("fbuser", AppProfile.LOGINID);
		assertTrue(Session.getActiveSession().isOpened());

		// after a logout the same Facebook user is taken (22), so it logs in
		shadowOf(home).clickMenuItem(R.id.menuLogout);
		next(); // ClosingPage
		// Logging out passes through the closing screen first, so the second next is the login
		// screen.
		Activity again = next();
		click(again, R.id.btn_facebook);
		assertTrue(next() instanceof HomeScreenActivity);
		// After the Facebook login the isFacebook preference is set.
		assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("isFacebook", false));
	}

	@Test
	public void changePasswordFromSettings() {
		Activity home = logIn("alice", "secret1");
		click(home, R.id.settingLayout);
		Activity settings = next();
		assertTrue(settings instanceof SettingActivity);
		click(settings, R.id.settings_btn_change_pass);
		Activity change = next();
		assertTrue(change instanceof ChangePasswordActivity);
		type(change, R.id.et_change_pass_current, "bad");
		type(change, R.id.et_change_pass_new, "newpw");
		type(change, R.id.et_change_pass_confirm, "newpw");
		click(change, R.id.btn_change_pass_send);
		// With a wrong current password the server's message shows; the new and confirm fields
		// keep their text for the retry.
		assertEquals("Current password is incorrect", dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		type(change, R.id.et_change_pass_current, "secret1");
		click(change, R.id.btn_change_pass_send);
		assertEquals("Change Password Success", dialogMessage());
	}

	@Test
	public void logOutClosesTheSessionAndTheNextStartShowsLogin() {
		Activity home = logIn("alice", "secret1");
		shadowOf(home).clickMenuItem(R.id.menuLogout);
		Activity closing = next();
		assertTrue(closing instanceof ClosingPage);
		assertTrue(next() instanceof LoginActivity);
		// Logging out clears LOGINID, and a fresh start lands on the login screen, not on home.
		assertEquals("", AppProfile.LOGINID);
		assertTrue(startApp() instanceof LoginActivity);
	}
}
