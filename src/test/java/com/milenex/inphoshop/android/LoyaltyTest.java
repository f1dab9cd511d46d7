/*
 * Tests the loyalty screen for a member who already has a card and for users without one, who
 * either attach an existing card or apply for a new one. The tests place the form fragments into
 * the screen's tab container themselves, fill their EditTexts and press submit. Each check's
 * message is read from the dialog that follows. A successful attach is also checked in the local
 * LoyaltyRepository.
 */
package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.HomeScreenActivity;
import com.milenex.inphoshop.android.activity.view.LoyaltyActivity;
import com.milenex.inphoshop.android.fragment.LoyaltyExistFragment;
import com.milenex.inphoshop.android.fragment.LoyaltyNonExistFragment;
import com.milenex.inphoshop.android.storage.LoyaltyRepository;

public class LoyaltyTest extends AppTestCase {

	/**
	 * Logs in, taps the loyalty tile and asserts that the next screen is LoyaltyActivity.
	 */
	private Activity loyalty(String user, String password) {
		Activity home = logIn(user, password);
		click(home, R.id.loyaltyLayout);
		Activity loyalty = next();
		assertTrue(loyalty instanceof LoyaltyActivity);
		return loyalty;
	}

	/** Shows a tab's fragment in the loyalty screen, as its FragmentTabHost does. */
	private static View fragment(Activity loyalty, Fragment fragment) {
		((FragmentActivity) loyalty).getSupportFragmentManager().beginTransaction()
				.replace(R.id.realtabcontent, fragment).commitNow();
		settle();
		return fragment.getView();
	}

	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	@Test
	public void cardAndPointsOfAMemberAndRefresh() {
		Activity loyalty = loyalty("carol", "secret3");
		assertEquals("Points", ((TextView) loyalty.findViewById(R.id.textLoyalty)).getText().toString());
		// The points table fills in the background, and it starts with two rows.
		waitUntil(() -> ((TableLayout) loyalty.findViewById(R.id.point_table_layout)).getChildCount() == 2);
		assertEquals("Carol Tan", ((TextView) loyalty.findViewById(R.id.loyaltyName)).getText().toString());
		assertEquals("31 Dec 2027", ((TextView) loyalty.findViewById(R.id.loyaltyExpired)).getText().toString());
		// the card's points change on the server; Refresh shows them
		serverTable("cards").get("L100")[6] = "Spend and Earn:200";
		shadowOf(loyalty).clickMenuItem(R.id.menuRefresh1);
		TableLayout points = (TableLayout) loyalty.findViewById(R.id.point_table_layout);
		waitUntil(() -> points.getChildCount() == 1);
		assertEquals("200", ((TextView) points.getChildAt(0).findViewById(R.id.loyaltypoint)).getText().toString());
	}

	@Test
	public void attachACardWithTheFormsChecksAndTheServersRefusal() {
		Activity loyalty = loyalty("alice", "secret1");
		View form = fragment(loyalty, new LoyaltyExistFragment());
		form.findViewById(R.id.submit).performClick();
		// An empty card id gets loyalty_id_must_be_filled.
		assertEquals(app().getString(R.string.loyalty_id_must_be_filled), dialogMessage());
		type(form, R.id.textviewLoyaltyID, "L200");
		type(form, R.id.BirthdayTextExist, "1/1/1985");
		form.findViewById(R.id.submit).performClick();
		// The card id exists, but the date of birth given is not the one the server holds, and the
		// server's refusal text is shown.
		assertEquals("The date of birth does not match the card", dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		type(form, R.id.BirthdayTextExist, "17/8/1985");
		form.findViewById(R.id.submit).performClick();
		// The success message starts with success_connect_account, and more text may follow it.
		assertTrue(dialogMessage().startsWith(app().getString(R.string.success_connect_account)));
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(next() instanceof HomeScreenActivity);
		LoyaltyRepository cards = new LoyaltyRepository(app());
		// The attached card is stored locally. The repository is opened before the read and closed
		// after it.
		cards.open();
		assertEquals("Dan Lim", cards.getLoyalty().getFullName());
		cards.close();
	}

	@Test
	public void applyForACardWithTheFormsChecks() {
		Activity loyalty = loyalty("alice", "secret1");
		View form = fragment(loyalty, new LoyaltyNonExistFragment());
		form.findViewById(R.id.submit1).performClick();
		// With every field empty, the name check fires first.
		assertEquals(app().getString(R.string.name_must_be_filled), dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		type(form, R.id.textviewFullName, "Alice Ong");
		form.findViewById(R.id.submit1).performClick();
		// With a name filled in, the phone check fires next.
		assertEquals(app().getString(R.string.phone_number_must_be_filled), dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		type(form, R.id.textviewPhoneNumber, "+65 9000 0300");
		type(form, R.id.BirthdayTextNonExist, "2/4/1992");
		type(form, R.id.textviewEmail, "alice@example");
		form.findViewById(R.id.submit1).performClick();
		// An address with no dot after the @ is refused as a bad format.
		assertEquals(app().getString(R.string.email_format_not_valid), dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		type(form, R.id.textviewEmail, "alice@example.com");
		form.findViewById(R.id.submit1).performClick();
		// With every check passed, the apply request succeeds.
		assertEquals(app().getString(R.string.success_message_apply_member), dialogMessage());
	}
}
