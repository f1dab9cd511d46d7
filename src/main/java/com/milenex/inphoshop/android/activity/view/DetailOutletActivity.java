/*
 * Shows one outlet entirely from the five values its intent carries and does no lookup of its own.
 * The three texts go straight into TextViews, the coordinates become a single marker that the map
 * centres on at zoom 18, and the three buttons hand the same merchant, address, phone and
 * coordinates to the dialer, the contacts app and a maps link. The bottom menu and the close
 * receiver come from BaseMapActivity, so the layout is set through its onCreate(Bundle, int).
 */
package com.milenex.inphoshop.android.activity.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.milenex.inphoshop.android.activity.BaseMapActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.helper.maps.MapsOverlay;

/**
 * One outlet of a deal, as OutletsActivity hands it on (extras merchant, location, phone, lat,
 * longt): its merchant, address and phone, its place on the map, and buttons to call it, add it
 * to the contacts and get directions to it.
 */
public class DetailOutletActivity extends BaseMapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.tabbing_outlet);
		// A missing double key reads as 0.0 from Bundle.getDouble, which would put the marker at
		// latitude 0, longitude 0; a missing string key reads as null and leaves its TextView
		// empty.
		Bundle extras = getIntent().getExtras();
		final String merchant = extras.getString("merchant");
		final String location = extras.getString("location");
		final String phone = extras.getString("phone");
		final double lat = extras.getDouble("lat");
		final double longt = extras.getDouble("longt");

		((TextView) findViewById(R.id.textOutletMerchantInfo)).setText(merchant);
		((TextView) findViewById(R.id.textOutletLocation)).setText(location);
		((TextView) findViewById(R.id.textOutletPhone)).setText(phone);

		MapView mapView = (MapView) findViewById(R.id.mapOutletDetail);
		// GeoPoint takes whole microdegrees: a latitude of 1.3521 becomes 1.3521 * 1E6 = 1352100,
		// and the int cast drops any fraction left beyond six decimals.
		GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (longt * 1E6));
		// The marker's title is the merchant and its snippet is the address, so the map item
		// carries the same texts as the labels above it.
		MapsOverlay overlay = new MapsOverlay(getResources().getDrawable(R.drawable.marker),
				this, false, null);
		overlay.addOverlay(new OverlayItem(point, merchant, location));
		mapView.getOverlays().add(overlay);
		// The map is centred on the single marker and zoomed in close, since there is only the one
		// point to show.
		mapView.getController().setCenter(point);
		mapView.getController().setZoom(18);

		findViewById(R.id.btnCallContact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call at once rather than opening the dialer, which needs
				// the CALL_PHONE permission; a null phone gives the URI "tel:null".
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
			}
		});
		findViewById(R.id.btnAddContact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The insert screen opens prefilled with name, phone and postal address, and the
				// user still confirms or edits before anything is saved.
				Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
				intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
				intent.putExtra(ContactsContract.Intents.Insert.NAME, merchant);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
				intent.putExtra(ContactsContract.Intents.Insert.POSTAL, location);
				startActivity(intent);
			}
		});
		findViewById(R.id.getOutletDirection).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The coordinates go in as Java prints doubles, for example daddr=1.3521,103.8198,
				// and the viewer plans a route to that destination from wherever the user is.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + longt)));
			}
		});
	}
}
