/*
 * Lists the cached nearby deals, showing each deal's name, brief and coordinates. Tapping a row
 * opens a maps directions URL from the current position held in GlobalParameter to that deal's
 * coordinates through an ACTION_VIEW intent. The dialog then closes. The list and its click
 * handler are built in onStart from DataCache.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.TabbingNearByActivity;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.tools.GlobalParameter;

import java.util.ArrayList;
import java.util.List;

public class ListNearByDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Used as the context for the adapter and inflater and to start the maps intent.
	 */
	private TabbingNearByActivity activity;

	public ListNearByDialog(TabbingNearByActivity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Rebuilds the content on every start from the cached nearby list.
	 */
	protected void onStart() {
		super.onStart();
		setContentView(R.layout.list_nearby);

		ListView lv1 = (ListView) findViewById(R.id.ListNearBy);
		// Must be an ArrayList, since it is cast to one for the adapter.
		final List<Deal> nearByDeals = DataCache.getInstance().getNearbyDealList();

		final NearByAdapter nearbyAdapter = new NearByAdapter(activity,
				R.layout.list_nearby, (ArrayList<Deal>) nearByDeals);
		lv1.setAdapter(nearbyAdapter);

		// The list view found in the inflated layout then becomes the dialog's whole content.
		setContentView(lv1);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setTitle("List Near By Deals : ");

		lv1.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) 
			{
				// Start and destination are each a "latitude,longitude" string joined with a
				// comma.
				String saddr = GlobalParameter.LATITUDE+","+GlobalParameter.LONGTITUDE;
				String daddr = nearByDeals.get(pos).getLatitude()+","+nearByDeals.get(pos).getLongtitude();
				// The URL carries start and destination as saddr and daddr query parameters and
				// opens in whichever app handles it.
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="+saddr+"&daddr="+daddr));
			    activity.startActivity(i);
				// The dialog closes right after the maps intent is started.
				dismiss();
			}
		});
	}


	public void onClick(View arg0) {

	}

	private class NearByAdapter extends ArrayAdapter<Deal> {

		private ArrayList<Deal> nearbys;

		public NearByAdapter(Context context, int textViewResourceId,
				ArrayList<Deal> items) {
			super(context, textViewResourceId, items);
			this.nearbys = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row when one is given, and inflates raw_list_nearby with no parent
			// only otherwise.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.raw_list_nearby, null);
			}

			Deal nearby = nearbys.get(position);

			// A null entry leaves the row's text as it was inflated or recycled.
			if (nearby != null) {

				TextView tv = (TextView) v.findViewById(R.id.listNameNearBy);
				if (tv != null) {
					tv.setText(nearby.getName());
				}
				TextView tv2 = (TextView) v.findViewById(R.id.listBriefNearby);
				if (tv2 != null) {
					tv2.setText(nearby.getBrief());
				}
				TextView tv3 = (TextView) v.findViewById(R.id.listLatLongt);
				if (tv3 != null) {
					// Coordinates are shown in brackets as "(latitude,longitude)".
					tv3.setText("("+nearby.getLatitude()+","+nearby.getLongtitude()+")");
				}
			}
			return v;
		}
	}
}
