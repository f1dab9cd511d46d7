/*
 * Shows one mall passed in the intent under the key mall: name, address, phone, opening time, web
 * site, picture and a map marker. An address longer than a density-dependent limit is scrolled
 * slowly and repeatedly through its ScrollView by a self-reposting Runnable that shares the
 * heightLocation counter. Tapping the phone asks for confirmation before dialing, and tapping the
 * web address opens it in GenericWebViewActivity when a connection is available.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.milenex.inphoshop.android.activity.BaseMapActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.Mall;
import com.milenex.inphoshop.android.helper.maps.MapsOverlay;
import com.milenex.inphoshop.android.tools.SizeScaler;
import com.milenex.inphoshop.android.utils.ImageUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.List;

public class MallInfoActivity extends BaseMapActivity {

	/**
	 * Scroll timing: every 500 ms the address moves down 5 px; heightLocation holds the offset for
	 * the next tick.
	 */
	private int duration = 500;
	private int increase = 5;
	private int heightLocation = 0;
	private int addrLimit;
	private boolean flagAddressScroll;
	private Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.mall_info);
		Mall mall = (Mall)getIntent().getSerializableExtra("mall");
		// Without the extra the layout keeps its default contents.
		if(mall != null)
			fillDataToView(mall);
	}

	private void fillDataToView(final Mall mall) {
		TextView mallNameView = (TextView) findViewById(R.id.mallName);
		mallNameView.setText(mall.getMallName());
		final TextView mallAddressView = (TextView) findViewById(R.id.mallAddress);
		final String location = mall.getMallAddress();
		final ScrollView scrollView = (ScrollView) findViewById(R.id.mallInfoLocationLayout);
		// Screens denser than 1.5 allow 50 characters before scrolling, others 43; e.g. a
		// 45-character address scrolls only on the lower-density screen.
		if (SizeScaler.SCREEN_DENSITY > 1.5) {
			addrLimit = 50;
		} else {
			addrLimit = 43;
		}
		if (location.length() > addrLimit) {
			mallAddressView.setText(location);
			flagAddressScroll = true;
			runnable = new Runnable() {
				// Steps through offsets 0, 5, 10 and so on until the offset reaches the view
				// height, then scrolls to the bottom and starts over. For a 40 px tall view that
				// is eight steps from 0 to 35, one jump to 40, then back to 0, about 4.5 s per
				// cycle. While the height is still 0 before layout, each tick just resets to 0.
				// The runnable reposts itself as long as flagAddressScroll stays true.
				public void run() {
					if (flagAddressScroll) {
						if(heightLocation >= mallAddressView.getHeight()) {
							scrollView.scrollTo(0, mallAddressView.getHeight());
							heightLocation = 0;
						}else {
							scrollView.scrollTo(0, heightLocation);
							heightLocation += increase;
						}
						scrollView.postDelayed(runnable, duration);
					}
				}
			};
			scrollView.postDelayed(runnable, duration);
		} else {
			flagAddressScroll = false;
			mallAddressView.setText(location);
		}
		TextView mallPhoneView = (TextView) findViewById(R.id.mallPhone);
		// A null phone shows as empty text and gets no click listener, so no call can start.
		mallPhoneView.setText(mall.getPhone() != null ? mall.getPhone() : "");
		if (mall.getPhone() != null) {
			mallPhoneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					new AlertDialog.Builder(MallInfoActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("Confirm").setMessage("Are you sure want to call: " + mall.getPhone())
							.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}
							}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							// ACTION_CALL needs the CALL_PHONE permission and a dialer. Any
							// failure here is told in a toast; the dialog is already closed.
							try {
								dlg.dismiss();

								String number = "tel:" + mall.getPhone();
								Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
								startActivity(callIntent);

							} catch (Exception e) {
								Toast.makeText(MallInfoActivity.this, "Unable to place the call", Toast.LENGTH_LONG).show();
							}
						}

					}).show();

				}
			});
		}
		TextView mallOpenTime = (TextView) findViewById(R.id.openingTime);
		mallOpenTime.setText(mall.getOpenTime());
		TextView webAddressView = (TextView) findViewById(R.id.webAddress);
		webAddressView.setText(mall.getWebSite());
		final Activity activity=this;
		// The page opens only when InternetConnection reports a connection; the target gets the
		// URL and this class name under activePage.
		webAddressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(InternetConnection.checkInternetConnectionOn(MallInfoActivity.this, Toast.LENGTH_SHORT)) {
					Intent intent = new Intent(activity, GenericWebViewActivity.class);
					intent.putExtra("activePage",MallInfoActivity.class.getName());
					intent.putExtra("url",mall.getWebSite());
					startActivity(intent);
				}
			}
		});
		loadImage(mall);
		showMap(mall);
	}
	/**
	 * Uses the image file under Config.PATH_UNZIPPED named by the mall, and falls back to the
	 * deal_img resource when no name is set or decoding returned null.
	 */
	private void loadImage(Mall mall) {
		Bitmap bitmap = null;
		ImageView imageView =  (ImageView) findViewById(R.id.mallImage);
		if(!StringHelpers.isNull(mall.getMallImage())) {
			bitmap = ImageUtils.getImageDecodeFileFromMediaCard(Config.PATH_UNZIPPED + mall.getMallImage());
		}
		if(bitmap == null){
			bitmap = ImageUtils.getImageDecodeResource(getResources(), R.drawable.deal_img);
		}
		imageView.setImageBitmap(bitmap);
	}

	private void showMap(Mall mall) {
		MapView mapView = (MapView) findViewById(R.id.mallMap);
		mapView.setBuiltInZoomControls(true);
		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable = getResources().getDrawable(R.drawable.marker);
		MapsOverlay itemizedoverlay = new MapsOverlay(drawable, this, false,null);

		double latitude = Double.parseDouble(mall.getLatitude());
		double longitude = Double.parseDouble(mall.getLongitude());

		// GeoPoint takes integer microdegrees, so degrees are scaled by a million and truncated;
		// e.g. latitude 1.2345678 becomes 1234567.
		GeoPoint geopoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		OverlayItem overlayItem = new OverlayItem(geopoint, mall.getMallName(), mall.getMallAddress());
		itemizedoverlay.addOverlay(overlayItem);

		mapOverlays.add(itemizedoverlay);
		mapView.getController().setCenter(geopoint);
		mapView.getController().setZoom(18);
	}

}
