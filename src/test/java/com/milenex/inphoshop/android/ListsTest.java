package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.HomeScreenActivity;
import com.milenex.inphoshop.android.activity.view.SearchActivity;
import com.milenex.inphoshop.android.activity.view.TabbingAllDealActivity;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.layout.RHMToast;

public class ListsTest extends AppTestCase {

	private static int count(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getCount();
	}

	private static String id(Activity screen, int listId, int row) {
		return ((Deal) ((ListView) screen.findViewById(listId)).getAdapter().getItem(row)).getId();
	}

	@Test
	public void homeShowsDealsCouponsBannersAndRefreshes() {
		Activity home = logIn("alice", "secret1");
		waitUntil(() -> count(home, R.id.FeaturedList) == 2 && count(home, R.id.CouponList) == 3);
		assertEquals("D1", id(home, R.id.FeaturedList, 0));
		waitUntil(() -> home.findViewById(R.id.imageAds1).getVisibility() == View.VISIBLE);
		shadowOf(home).clickMenuItem(R.id.menuRefresh1);
		assertTrue(next() instanceof HomeScreenActivity);
	}

	@Test
	public void coverAdShowsOverTheFirstScreen() {
		logIn("alice", "secret1");
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RHMToast);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void allDealsInTabsSortedByNameOrRating() {
		Activity home = logIn("alice", "secret1");
		click(home, R.id.listLayout);
		Activity all = next();
		assertTrue(all instanceof TabbingAllDealActivity);
		waitUntil(() -> count(all, R.id.DealContentList) == 2);
		assertEquals("D1", id(all, R.id.DealContentList, 0));
		click(all, R.id.rateSortIv);
		settle();
		assertEquals(2, count(all, R.id.DealContentList));
	}

	/** Picks the row with the text in the all-deals filter panel. */
	private static void pick(Activity all, String text) {
		ListView panel = (ListView) all.findViewById(R.id.all_deal_notif_list);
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
		waitUntil(() -> count(all, R.id.DealContentList) == 1);
		assertEquals("D2", id(all, R.id.DealContentList, 0));
		click(all, R.id.btnFloor);
		pick(all, "Level 2");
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
		assertEquals(2, count(search, R.id.ListViewSearch));
		type(search, R.id.SearchText, "coffee");
		settle();
		assertEquals("D3", id(search, R.id.ListViewSearch, 0));
	}
}
