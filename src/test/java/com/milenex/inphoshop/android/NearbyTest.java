package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.maps.MapView;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.HomeScreenActivity;
import com.milenex.inphoshop.android.activity.view.TabbingDealActivity;
import com.milenex.inphoshop.android.activity.view.TabbingNearByActivity;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.helper.maps.MapsOverlay;

public class NearbyTest extends AppTestCase {

	@Test
	public void nearbyDealsOnTheMapFromALocationFix() {
		logIn("alice", "secret1");
		Config.APP_TYPE = "HappyHours";
		Activity home = open(new Intent(app(), HomeScreenActivity.class));
		LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(home, R.id.nearbyLayout);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// nearer to D1's outlet without a push message (O4) than to the one with it (O1)
		fix.setLatitude(1.3002);
		fix.setLongitude(103.8502);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		Activity nearby = next();
		assertTrue(nearby instanceof TabbingNearByActivity);
		MapView map = (MapView) nearby.findViewById(R.id.mapView);
		waitUntil(() -> map.getOverlays().size() > 1);
		// one marker a running deal and outlet, and the current location
		assertEquals(6, map.getOverlays().size());
		ListView list = (ListView) nearby.findViewById(R.id.DealList);
		assertEquals(5, list.getAdapter().getCount());
		// the outlets' push messages: in the panel and in the inbox
		waitUntil(() -> nearby.findViewById(R.id.main_layout_root_notif).getVisibility() == android.view.View.VISIBLE);
		assertTrue(((android.view.ViewGroup) nearby.findViewById(R.id.main_layout_content)).getChildCount() > 0);
		com.milenex.inphoshop.android.storage.OutletMessageRepository inbox = new com.milenex.inphoshop.android.storage.OutletMessageRepository(app());
		inbox.open();
		assertTrue(inbox.getAllOutletMessages().size() >= 2);
		inbox.close();

		((MapsOverlay) map.getOverlays().get(0)).tap(0);
		assertTrue(next() instanceof TabbingDealActivity);

		// a recent fix is used again without asking for a new one
		click(nearby, R.id.nearbyLayout);
		assertTrue(next() instanceof TabbingNearByActivity);

		// Refresh asks for a new fix
		shadowOf(nearby).clickMenuItem(R.id.menuRefresh1);
		shadowOf(locations).simulateLocation(fix);
		assertTrue(next() instanceof TabbingNearByActivity);
	}
}
