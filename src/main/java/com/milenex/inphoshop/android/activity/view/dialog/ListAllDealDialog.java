/*
 * Shows the deals handed over by SearchActivity as a list of deal name and merchant name. Tapping
 * a row starts DetailDealTask with that deal's id and closes the dialog. The content, adapter and
 * click handler are built in onStart.
 */
package com.milenex.inphoshop.android.activity.view.dialog;

import android.app.Dialog;
import android.content.Context;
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
import com.milenex.inphoshop.android.activity.view.DetailDealTask;
import com.milenex.inphoshop.android.activity.view.SearchActivity;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;

import java.util.ArrayList;
import java.util.List;

public class ListAllDealDialog extends Dialog implements android.view.View.OnClickListener {

	private SearchActivity activity;
	/**
	 * Must be an ArrayList, since onStart casts it to one.
	 */
	private List<Deal> listDeal;

	public ListAllDealDialog(SearchActivity activity, List<Deal> listDeal) {
		super(activity);
		this.activity = activity;
		this.listDeal = listDeal;
	}

	/**
	 * Rebuilds the content each time the dialog starts, so showing it again re-reads listDeal.
	 */
	protected void onStart() {
		super.onStart();
		setContentView(R.layout.list_call);

		ListView lv1 = (ListView) findViewById(R.id.ListViewCall);
		final ArrayList<Deal> deals = (ArrayList<Deal>) listDeal;

		// The resource id passed here is not used for rows, because getView inflates raw_list_call
		// itself.
		final AllDealsAdapter dealsAdapter = new AllDealsAdapter(activity, R.layout.list_call, deals);
		lv1.setAdapter(dealsAdapter);

		// The list view found in the inflated layout then becomes the dialog's whole content.
		setContentView(lv1);

		// Blurs the activity behind the dialog.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setTitle("List Deal : ");

		lv1.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Positions index straight into deals because the adapter is backed by that same
				// list.
				System.out.println("postion = " + pos);
				System.out.println("deals.get(position).getCoupon() = " + deals.get(pos).getCoupon());
				System.out.println("deals.get(position).getName() = " + deals.get(pos).getName());
				System.out.println("deals.get(position).getMerchantname() = " + deals.get(pos).getMerchantname());
				// The task is started before the dialog is dismissed.
				actionDealDetail(deals.get(pos).getId());
				dismiss();
			}
		});
	}

	public void onClick(View arg0) {

	}

	/**
	 * Runs DetailDealTask in parallel with the deal id as its only parameter.
	 */
	private void actionDealDetail(String id) {
		AsynctaskUtils.executeAsyncTaskParallel(new DetailDealTask(activity), new String[] { id });
	}

	private class AllDealsAdapter extends ArrayAdapter<Deal> {

		private ArrayList<Deal> allDeals;

		public AllDealsAdapter(Context context, int textViewResourceId, ArrayList<Deal> items) {
			super(context, textViewResourceId, items);
			this.allDeals = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row when one is given, and inflates raw_list_call with no parent
			// only otherwise.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.raw_list_call, null);
			}

			Deal deal = allDeals.get(position);

			// A null entry leaves the row's text as it was inflated or recycled.
			if (deal != null) {

				TextView tv = (TextView) v.findViewById(R.id.listName);
				// Null checks let the row layout omit either text view.
				if (tv != null) {
					tv.setText(deal.getName());
				}
				TextView tv2 = (TextView) v.findViewById(R.id.listPhone);
				if (tv2 != null) {
					tv2.setText(deal.getMerchantname());
				}
			}
			return v;
		}
	}
}
