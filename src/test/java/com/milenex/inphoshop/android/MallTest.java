/*
 * Tests the mall screens reached from home: mall info, the merchant list, the floor list with its
 * plan and tenant tabs, and the outlet, map and directions screens. Lists are awaited with list(),
 * which returns once an adapter with at least one row is set. The floor-plan pages are WebViews.
 * The test drives their JavaScript side itself, by firing onPageFinished and by calling the bridge
 * registered as "Android". Dialling, directions and websites are checked on the next started
 * intent and are not followed.
 */
package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.FloorInfoActivity;
import com.milenex.inphoshop.android.activity.view.FloorListActivity;
import com.milenex.inphoshop.android.activity.view.GenericWebViewActivity;
import com.milenex.inphoshop.android.activity.view.MallInfoActivity;
import com.milenex.inphoshop.android.activity.view.MerchantActivity;
import com.milenex.inphoshop.android.activity.view.OutletDetailActivity;
import com.milenex.inphoshop.android.activity.view.dialog.FloorPlanJSInterface;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.Outlet;

public class MallTest extends AppTestCase {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void mallInfoShowsTheMallItsMapWebsiteAndCallsIt() {
		Activity home = logIn("alice", "secret1");
		click(home, R.id.mallInfoLayout);
		Activity mall = next();
		assertTrue(mall instanceof MallInfoActivity);
		assertEquals("Millennium Walk", text(mall, R.id.mallName));
		assertEquals("10am - 10pm daily", text(mall, R.id.openingTime));
		// The map carries exactly one overlay.
		assertEquals(1, ((MapView) mall.findViewById(R.id.mallMap)).getOverlays().size());
		click(mall, R.id.webAddress);
		Intent web = shadowOf(app()).getNextStartedActivity();
		// The website opens in the app's GenericWebViewActivity, and the address travels in the
		// url extra.
		assertEquals(GenericWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://localhost:8089/mall", web.getStringExtra("url"));
		click(mall, R.id.mallPhone);
		// The phone asks for confirmation first, and the positive button starts the dial intent.
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:+65 6883 1122", shadowOf(app()).getNextStartedActivity().getData().toString());
	}

	private Activity merchants() {
		Activity home = logIn("alice", "secret1");
		click(home, R.id.merchantLayout);
		Activity merchants = next();
		assertTrue(merchants instanceof MerchantActivity);
		return merchants;
	}

	private static ListView list(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		// The wait needs at least one row, so a list that stays empty never satisfies it.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void merchantsByDiscountFilteredByCategory() {
		Activity merchants = merchants();
		ListView list = list(merchants, R.id.listViewMerchant);
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Noodle House", ((TextView) first.findViewById(R.id.TextMerchantName)).getText().toString());
		// This category narrows the list to two rows. The all-categories entry below brings back
		// all four.
		pickCategoryAndRefresh(merchants, "Fashion");
		assertEquals(2, ((ListView) merchants.findViewById(R.id.listViewMerchant)).getAdapter().getCount());
		pickCategoryAndRefresh(merchants, app().getString(R.string.allcategories));
		assertEquals(4, ((ListView) merchants.findViewById(R.id.listViewMerchant)).getAdapter().getCount());
	}

	/**
	 * Opens the category panel and clicks each row whose text equals the category. It then
	 * refreshes the list and waits for the loading dialog to go.
	 */
	private static void pickCategoryAndRefresh(Activity merchants, String category) {
		click(merchants, R.id.btnCategory);
		settle();
		ListView categories = list(merchants, R.id.list_bottom_extras);
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			View row = categories.getAdapter().getView(i, null, categories);
			if (((TextView) row.findViewById(R.id.simple_item_tv)).getText().toString().equals(category)) {
				row.performClick();
			}
		}
		settle();
		shadowOf(merchants).clickMenuItem(R.id.menuRefresh1);
		// The wait passes once the latest dialog is not a ProgressDialog or is no longer showing.
		waitUntil(() -> !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
				|| !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void outletDetailFromAMerchantRowRatesAndCalls() {
		Activity merchants = merchants();
		ListView list = list(merchants, R.id.listViewMerchant);
		// The click goes to the row's ListItem child, not through the ListView.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ListItem).performClick();
		Activity outlet = next();
		assertTrue(outlet instanceof OutletDetailActivity);
		assertEquals("+65 6000 0001", text(outlet, R.id.textDescPhone));
		click(outlet, R.id.rate4);
		click(outlet, R.id.addrate);
		assertEquals(app().getString(R.string.rate_success_msg), dialogMessage());
		// only the merchant's rating changed: its rows and category stay
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		click(outlet, R.id.textDescPhone);
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:+65 6000 0001", shadowOf(app()).getNextStartedActivity().getData().toString());
		click(outlet, R.id.merchantLayout);
		// Back on the merchant list, all four rows remain.
		assertEquals(4, list(next(), R.id.listViewMerchant).getAdapter().getCount());
		// Merchant M1's category id in local storage is still 1 after the rating.
		assertEquals("1", new com.milenex.inphoshop.android.storage.MerchantRepository(app()).getMerchant("M1").getCategory().getCategoryId());
	}

	@Test
	public void floorsPlanUnitOpensItsOutlet() {
		Activity home = logIn("alice", "secret1");
		click(home, R.id.floorPlanLayout);
		Activity floors = next();
		assertTrue(floors instanceof FloorListActivity);
		ListView list = list(floors, R.id.floor_list);
		// performItemClick(1) picks the second floor, whose title reads 2.
		shadowOf(list).performItemClick(1);
		Activity floor = next();
		assertTrue(floor instanceof FloorInfoActivity);
		assertEquals("2", text(floor, R.id.floorlist_title));

		Activity plan = tab(floor, R.id.tabhost_floor, "Floor Plan");
		android.webkit.WebView page = (android.webkit.WebView) plan.findViewById(R.id.web_view);
		// The plan page is loaded later, so the test waits for a URL before checking that it ends
		// with the floor's floorplan.html.
		waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("floor_2/floorplan.html"));
		// The bridge is fetched by the name the page uses and called directly, as the page would
		// call it. The second |-separated part of its argument is the name the dialog shows.
		FloorPlanJSInterface bridge = (FloorPlanJSInterface) shadowOf(page).getJavascriptInterface("Android");
		bridge.showMerchantDetail("O3|Bean Corner|#02-01");
		settle();
		android.app.Dialog unit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("Bean Corner", ((TextView) unit.findViewById(R.id.dialog_floor_info_tvMerchant)).getText().toString());
		// The dialog's detail button opens the outlet screen.
		unit.findViewById(R.id.dialog_floor_info_detail).performClick();
		assertTrue(next() instanceof OutletDetailActivity);

		Activity tenants = tab(floor, R.id.tabhost_floor, "Tenant List");
		ListView names = list(tenants, android.R.id.list);
		assertEquals(2, names.getAdapter().getCount());
		// The tenant tab uses android.R.id.list. With two tenants, the no-merchant text is hidden.
		assertFalse(tenants.findViewById(R.id.merchant_layout_tvNoMerchant).isShown());
	}

	/** Opens the outlet with the name from its row of the merchant list. */
	private Activity outlet(String name) {
		Activity merchants = merchants();
		ListView list = list(merchants, R.id.listViewMerchant);
		// Rows hold Outlet objects and are matched on the exact outlet name. The matching row's
		// view is built anew and its ListItem clicked. No match throws an AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Outlet) list.getAdapter().getItem(i)).getOutletname().equals(name)) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.ListItem).performClick();
				return next();
			}
		}
		throw new AssertionError("no outlet " + name);
	}

	@Test
	public void outletOnAFloorShowsItsPinOnThePlanAndItsPhotos() {
		Activity outlet = outlet("Noodle House Level 1");
		click(outlet, R.id.textDescLocation);
		Activity plan = next();
		assertTrue(plan instanceof com.milenex.inphoshop.android.activity.view.ShowFloorPlanWithPinPointActivity);
		android.webkit.WebView page = (android.webkit.WebView) plan.findViewById(R.id.web_view);
		waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		// onPageFinished is called by hand. The screen answers by loading a javascript: URL that
		// calls show with the outlet's unit.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals("javascript:show('U101');", shadowOf(page).getLastLoadedUrl());
		// the page's show() draws the pin; its centring scroll needs a sized web view, which Robolectric has not
		click(outlet, R.id.ImageViewDetailDeal);
		assertTrue(next() instanceof com.milenex.inphoshop.android.activity.view.TapImageActivity);
	}

	@Test
	public void outletWithoutAUnitOpensTheMapWithDirections() {
		// This outlet has no unit, so the location click opens the map and not the plan.
		Activity outlet = outlet("Urban Threads Pop-up");
		click(outlet, R.id.textDescLocation);
		Activity map = next();
		assertTrue(map instanceof com.milenex.inphoshop.android.activity.view.MapOutletActivity);
		click(map, R.id.getDirection);
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		// The directions intent's data carries this outlet's value after daddr=.
		assertTrue(shadowOf(app()).getNextStartedActivity().getData().toString().contains("daddr=1.2925,103.86"));
	}

	@Test
	public void outletsOfADealAndOneOutletsDetail() {
		Activity home = logIn("alice", "secret1");
		click(openDeal(home, R.id.FeaturedList, "D1"), R.id.textDescLocation);
		Activity outlets = next();
		assertTrue(outlets instanceof com.milenex.inphoshop.android.activity.view.OutletsActivity);
		ListView list = list(outlets, R.id.ListViewOutlets);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second of the deal's two outlets.
		list.getAdapter().getView(1, null, list).performClick();
		Activity detail = next();
		assertTrue(detail instanceof com.milenex.inphoshop.android.activity.view.DetailOutletActivity);
		assertEquals("Noodle House", text(detail, R.id.textOutletMerchantInfo));
		click(detail, R.id.btnCallContact);
		assertEquals(Intent.ACTION_CALL, shadowOf(app()).getNextStartedActivity().getAction());
		click(detail, R.id.getOutletDirection);
		// Calling and directions are checked here by action and by the daddr key only.
		assertTrue(shadowOf(app()).getNextStartedActivity().getData().toString().contains("daddr="));

		// the other flavour lists the deal's outlets for directions
		Config.APP_TYPE = "HappyHours";
		click(openDeal(home, R.id.FeaturedList, "D1"), R.id.textDescLocation);
		ListView places = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ListNearBy);
		assertEquals(2, places.getAdapter().getCount());
		shadowOf(places).performItemClick(1);
		// Picking the second item starts directions whose data ends with that outlet's daddr
		// value.
		assertTrue(shadowOf(app()).getNextStartedActivity().getData().toString().endsWith("daddr=1.2924,103.8596"));
	}
}
