/*
 * Shows one outlet on a map from the intent extras latitude, longitude, name and location, with a
 * text line naming it and a button that, after confirmation, hands the coordinates to Google Maps
 * for directions. Without extras the coordinates stay 0.0 and the name empty. The lifecycle
 * methods only log under the tag Back.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.milenex.inphoshop.android.activity.BaseMapActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.helper.maps.MapsOverlay;
import com.milenex.inphoshop.android.storage.OutletsRepository;

import java.util.List;

public class MapOutletActivity extends BaseMapActivity {

	private double latitude;
	private double longitude;
	private String name = "";
	private String location;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.map_outlet);
		Log.i("Back", "create map");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			latitude = bundle.getDouble("latitude");
			longitude = bundle.getDouble("longitude");
			name = bundle.getString("name");
			// Carriage returns are removed only from the copy used for the marker snippet; the
			// text view below reads the extra again as passed.
			location = bundle.getString("location").replace("\r", "");
		}
		Button button = (Button) findViewById(R.id.getDirection);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog warns that the user will leave the app, filling the app name into the
				// leave_app string; only Confirm opens directions.
				new AlertDialog.Builder(MapOutletActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(getString(R.string.leave_app, getString(R.string.app_name)))

						.setPositiveButton("Confirm",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Destination as latitude,longitude; e.g. 1.3 and 103.8
										// give a URL ending in daddr=1.3,103.8, opened by whatever
										// app handles ACTION_VIEW for it.
										String daddr = latitude
												+ ","
												+ longitude;
										Intent i = new Intent(
												android.content.Intent.ACTION_VIEW,
												Uri.parse("http://maps.google.com/maps?daddr="
														+ daddr));
										// NEW_TASK starts the viewer in its own task, apart from
										// this app's back stack.
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
									}
								}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Do nothing here, leave the dialog.
							}
						}).show();
			}
		});

		TextView textLocation = (TextView) findViewById(R.id.map_outlet_tvLocation);
		textLocation.setText(name + " "
				+ (bundle != null ? bundle.getString("location") : ""));

		MapView mapView = (MapView) findViewById(R.id.mapOutlet);
		mapView.setBuiltInZoomControls(true);
		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable = getResources().getDrawable(R.drawable.marker);
		MapsOverlay itemizedoverlay = new MapsOverlay(drawable,
				this, false,null);

		// Converts degrees to the integer microdegrees GeoPoint expects, dropping anything below
		// one millionth.
		GeoPoint geopoint = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));
		OverlayItem overlayItem = new OverlayItem(geopoint, name, location);
		itemizedoverlay.addOverlay(overlayItem);

		mapOverlays.add(itemizedoverlay);
		mapView.getController().setCenter(geopoint);
		mapView.getController().setZoom(18);

		OutletsRepository outletsRepository = new OutletsRepository(this);
		outletsRepository.open();
		outletsRepository.close();

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("Back", "stop map");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("Back", "close map");
	}
}
