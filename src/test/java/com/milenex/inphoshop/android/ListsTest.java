/*
 * Tests the home lists, the banner and cover ads, and the all-deals and search screens. Lists are
 * read through count and id. count treats a missing adapter or a list that is not visible as
 * empty, so waiting on a count also waits for the list to show. The banner and cover tests change
 * the server's ads table or the Config timing before acting, and they compare dialogs or view
 * heights after settle().
 */
package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.HomeScreenActivity;
import com.milenex.inphoshop.android.activity.view.MallInfoActivity;
import com.milenex.inphoshop.android.activity.view.SearchActivity;
import com.milenex.inphoshop.android.activity.view.TabbingAllDealActivity;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.layout.RHMToast;

public class ListsTest extends AppTestCase {

	private static int count(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		// Returns 0 when the adapter is not set yet or the list is not VISIBLE, so a wait for a
		// count of 2 cannot pass on a list that is still loading or hidden.
		return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getCount();
	}

	private static String id(Activity screen, int listId, int row) {
		// Rows hold Deal objects, and the id of the deal in the given row is returned.
		return ((Deal) ((ListView) screen.findViewById(listId)).getAdapter().getItem(row)).getId();
	}

	@Test
	public void logInLeadsHomeWithDealsCouponsBannersAndRefreshes() {
		Activity home = logIn("alice", "secret1");
		assertEquals("alice", AppProfile.LOGINID);
		// Both lists load in the background, so the test waits for two featured deals and two
		// coupons.
		waitUntil(() -> count(home, R.id.FeaturedList) == 2 && count(home, R.id.CouponList) == 2);
		assertEquals("D1", id(home, R.id.FeaturedList, 0));
		ImageView banner = (ImageView) home.findViewById(R.id.imageAds0);
		// The banner's picture arrives later, so the test waits for a drawable that is backed by a
		// real bitmap.
		waitUntil(() -> banner.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) banner.getDrawable()).getBitmap() != null);
		settle();
		View flipper = home.findViewById(R.id.bannerFlipper);
		// The flipper must be exactly as tall as the banner, and taller than one pixel, so no
		// blank or collapsed band shows.
		assertTrue(banner.isShown() && banner.getHeight() > 1 && flipper.getHeight() == banner.getHeight());
		// no banner in the ads answer: no empty band above the tabs
		serverTable("ads").clear();
		shadowOf(home).clickMenuItem(R.id.menuRefresh1);
		assertTrue(next() instanceof HomeScreenActivity);
		waitUntil(() -> banner.getVisibility() == View.GONE);
		settle();
		// A height of zero shows that the flipper collapsed together with the hidden banner.
		assertEquals(0, flipper.getHeight());
	}

	/** Sends the screen to the background for the milliseconds given and brings it back. */
	private static void awayAndBack(Activity screen, long millis) throws InterruptedException {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		Thread.sleep(millis);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		settle();
	}

	@Test
	public void coverAdShowsOverTheFirstScreenAndAfterALongAbsence() throws InterruptedException {
		Config.FULL_PAGE_MAX = 0; // a cover after a whole second away
		Activity home = logIn("alice", "secret1");
		// The first cover shows after login as an RHMToast dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RHMToast);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		first.dismiss();
		awayAndBack(home, 0);
		// After coming back at once, the latest dialog is still the dismissed first one, so no new
		// cover was shown.
		assertSame(first, ShadowDialog.getLatestDialog());
		// 1100 ms is more than the one second set above, so a new cover is expected.
		awayAndBack(home, 1100);
		waitUntil(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again instanceof RHMToast);
		again.dismiss();
		// time on a map screen of the app is not time away
		click(home, R.id.mallInfoLayout);
		// Home is paused by hand as the mall screen starts over it. After 1100 ms the mall is
		// paused and home resumed, as if the user came back from the map.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		Activity mall = next();
		assertTrue(mall instanceof MallInfoActivity);
		Thread.sleep(1100);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(mall);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		settle();
		// Exactly two covers were shown in all: the first and the one after the long absence. The
		// mall visit added none.
		assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(RHMToast.class::isInstance).count());
	}

	@Test
	public void allDealsInTabsSortedByNameOrRating() {
		Activity deal = openDeal(logIn("alice", "secret1"), R.id.FeaturedList, "D2");
		// The rating given to D2 here is what puts it first once the list is sorted by rating. The
		// dialogMessage() call only gets past the result dialog.
		click(deal, R.id.rate4);
		click(deal, R.id.addrate);
		dialogMessage();
		click(deal, R.id.listLayout);
		Activity all = next();
		assertTrue(all instanceof TabbingAllDealActivity);
		waitUntil(() -> count(all, R.id.DealContentList) == 2);
		assertTrue(all.findViewById(R.id.DealContentList).isShown() && all.findViewById(R.id.alldeail_a).isShown());
		// In the default order D1 comes first.
		assertEquals("D1", id(all, R.id.DealContentList, 0));
		click(all, R.id.rateSortIv);
		settle();
		assertEquals(2, count(all, R.id.DealContentList));
		assertEquals("D2", id(all, R.id.DealContentList, 0));
	}

	/** Picks the row with the text in the all-deals filter panel. */
	private static void pick(Activity all, String text) {
		ListView panel = (ListView) all.findViewById(R.id.all_deal_notif_list);
		// Waits for the panel to fill, then clicks the first row whose text matches exactly. If
		// none matches it throws an AssertionError.
		waitUntil(() -> panel.getAdapter() != null && panel.getAdapter().getCount() > 0);
		for (int i = 0; i < panel.getAdapter().getCount(); i++) {
			View row = panel.getAdapter().getView(i, null, panel);
			if (((android.widget.TextView) row.findViewById(R.id.simple_item_tv)).getText().toString().equals(text)) {
				row.performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void allDealsFilteredByCategoryAndByFloor() {
		Activity home = logIn("alice", "secret1");
		click(home, R.id.listLayout);
		Activity all = next();
		waitUntil(() -> count(all, R.id.DealContentList) == 2);
		click(all, R.id.btnCategory);
		pick(all, "Style Deals");
		// Picking this category leaves only D2.
		waitUntil(() -> count(all, R.id.DealContentList) == 1);
		assertEquals("D2", id(all, R.id.DealContentList, 0));
		click(all, R.id.btnFloor);
		pick(all, "2");
		// After floor 2 is picked, no deal is left in the list.
		waitUntil(() -> count(all, R.id.DealContentList) == 0);
	}

	@Test
	public void searchByBriefOrMerchant() {
		Activity home = logIn("alice", "secret1");
		click(home, R.id.searchLayout);
		Activity search = next();
		assertTrue(search instanceof SearchActivity);
		type(search, R.id.SearchText, "noodle");
		settle();
		// "noodle" matches two rows. "coffee" puts D3 first.
		assertEquals(2, count(search, R.id.ListViewSearch));
		type(search, R.id.SearchText, "coffee");
		settle();
		assertEquals("D3", id(search, R.id.ListViewSearch, 0));
	}
}
