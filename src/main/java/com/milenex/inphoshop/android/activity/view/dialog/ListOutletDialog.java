/*
 * Lists the outlets of the deal held in DataCache inside a dialog, and turns a tap on one into a
 * maps directions request. onStart rebuilds everything each time the dialog starts. It reads the
 * outlet list afresh and wraps it in the inner adapter, which fills each row with name, location
 * and coordinates. It then attaches a click handler that launches the request through the owning
 * activity and closes the dialog.
 */
package com.milenex.inphoshop.android.activity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.TabbingDealActivity;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.tools.GlobalParameter;

import java.util.ArrayList;
import java.util.List;

public class ListOutletDialog extends Dialog implements View.OnClickListener {
	/**
	 * Kept so the adapter can reach the layout inflater and the click handler can start
	 * activities.
	 */
	private TabbingDealActivity activity;

	public ListOutletDialog(TabbingDealActivity tabbingNearByActivity) {
		super(tabbingNearByActivity);
		activity = tabbingNearByActivity;
	}

	@Override
	protected void onStart() {
		super.onStart();
		setContentView(R.layout.list_nearby);

		ListView listView = (ListView) findViewById(R.id.ListNearBy);

		final List<Outlet> outlets = DataCache.getInstance().getDetailDeal()
				.getOutletList();

		// The cast requires the cached list to be an ArrayList; the layout id given here does not
		// shape rows, since getView inflates its own row layout.
		OutletAdapter outletAdapter = new OutletAdapter(activity,
				R.layout.list_nearby, (ArrayList<Outlet>) outlets);
		listView.setAdapter(outletAdapter);
		// Makes the list view alone the dialog content, in place of the layout set above.
		setContentView(listView);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		setTitle("List Outlet : ");

		// Tapping an outlet opens directions from the current location to it
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {

				// With a stored position of 10.5, 20.25 and an outlet at 11.0, 21.0, the query
				// becomes saddr=10.5,20.25&daddr=11.0,21.0.
				String saddr = GlobalParameter.LATITUDE + ","
						+ GlobalParameter.LONGTITUDE;
				String daddr = outlets.get(i).getLatitude() + ","
						+ outlets.get(i).getLongtitude();
				Intent intent = new Intent(
						android.content.Intent.ACTION_VIEW, Uri
								.parse("http://maps.google.com/maps?saddr="
										+ saddr + "&daddr=" + daddr));
				activity.startActivity(intent);
				dismiss();
			}
		});

	}

	@Override
	public void onClick(View view) {
	}

	private class OutletAdapter extends ArrayAdapter<Outlet> {

		private ArrayList<Outlet> outlets;

		public OutletAdapter(Context context, int textViewResourceId,
				ArrayList<Outlet> items) {
			super(context, textViewResourceId, items);
			this.outlets = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when given one, and inflates a new row only when convertView
			// is null.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.raw_list_nearby, null);
			}
			Outlet outlet = outlets.get(position);
			// A null outlet leaves a recycled row showing its earlier text.
			if (outlet != null) {
				TextView tempTxt = (TextView) v
						.findViewById(R.id.listNameNearBy);
				if (tempTxt != null) {
					tempTxt.setText(outlet.getOutletname());
				}

				tempTxt = (TextView) v.findViewById(R.id.listBriefNearby);
				if (tempTxt != null) {
					tempTxt.setText(outlet.getLocation());
				}

				tempTxt = (TextView) v.findViewById(R.id.listLatLongt);
				if (tempTxt != null) {
					tempTxt.setText("(" + outlet.getLatitude() + ","
							+ outlet.getLongtitude() + ")");
				}

			}
			return v;
		}
	}
}
