/*
 * Tests favourites through the screens: a deal's Promo tab adds one, the home favourites tile
 * lists it, and a row's delete button removes it. A second test adds a favourite as a guest and
 * goes back to the login screen. It then logs in as a member, chooses merge and expects the
 * guest's deal in the member's list.
 */
package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.FavouritesActivity;
import com.milenex.inphoshop.android.activity.view.HomeScreenActivity;
import com.milenex.inphoshop.android.field.model.Deal;

public class FavouritesTest extends AppTestCase {

	/**
	 * Adds the deal from its Promo tab and checks the success message. The dialog is closed with
	 * the neutral button so it does not stand in the way of the next action.
	 */
	private void addFavourite(Activity home, int listId, String dealId) {
		Activity promo = tab(openDeal(home, listId, dealId), R.id.tabhostDetaiLDeal, "Promo");
		click(promo, R.id.buttonAddToFavoriteDeal);
		assertEquals(app().getString(R.string.add_fav_success), dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
	}

	private static ListView favourites(Activity screen) {
		return (ListView) screen.findViewById(R.id.ListViewFavorites);
	}

	@Test
	public void listRemoveAndRefreshFavourites() {
		Activity home = logIn("alice", "secret1");
		addFavourite(home, R.id.FeaturedList, "D1");
		click(home, R.id.favLayout);
		Activity favs = next();
		assertTrue(favs instanceof FavouritesActivity);
		assertEquals("D1", ((Deal) favourites(favs).getAdapter().getItem(0)).getId());
		shadowOf(favs).clickMenuItem(R.id.menuRefresh1);
		// Refresh starts the favourites screen anew, so the new activity is taken with next().
		Activity refreshed = next();
		assertEquals(1, favourites(refreshed).getAdapter().getCount());
		View row = favourites(refreshed).getAdapter().getView(0, null, favourites(refreshed));
		row.findViewById(R.id.favdelete).performClick();
		// Deleting asks for confirmation. After the positive button the empty layout appears
		// later, so the test waits for it.
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> refreshed.findViewById(R.id.NoFavLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void loginOnAGuestsDeviceMergesTheGuestFavourites() {
		Activity login = startApp();
		click(login, R.id.btnWithoutLogin);
		Activity guestHome = next();
		addFavourite(guestHome, R.id.FeaturedList, "D2");
		shadowOf(guestHome).clickMenuItem(R.id.menuHome);
		next(); // ClosingPage
		// Two screens follow menuHome, and the second is the login screen used below.
		Activity again = next();
		submitLogin(again, "alice", "secret1");
		// The merge choice appears in a dialog once login completes, so the test waits for a
		// dialog that holds btnMerge.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnMerge) != null);
		assertEquals("alice, which favourites do you want to keep?",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnMerge).performClick();
		Activity home = next();
		assertTrue(home instanceof HomeScreenActivity);
		click(home, R.id.favLayout);
		Activity favs = next();
		assertEquals("D2", ((Deal) favourites(favs).getAdapter().getItem(0)).getId());
	}
}
