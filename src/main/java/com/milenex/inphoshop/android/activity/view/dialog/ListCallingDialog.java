/*
 * Lists the cached outlets that have a phone number, showing each outlet's name and phone. Tapping
 * a row places a call to that number through an ACTION_CALL intent and closes the dialog. The call
 * list is rebuilt from DataCache each time the dialog starts.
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
import com.milenex.inphoshop.android.activity.view.CallActivity;
import com.milenex.inphoshop.android.field.model.Calling;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.field.model.data.DataCache;

import java.util.ArrayList;
import java.util.List;

public class ListCallingDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Used as the context for the adapter and inflater and to start the call intent.
	 */
	private CallActivity activity;

	public ListCallingDialog(CallActivity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Rebuilds the list from the current cache on every start.
	 */
	protected void onStart() {
		super.onStart();
		setContentView(R.layout.list_call);

		ListView lv1 = (ListView) findViewById(R.id.ListViewCall);
		final ArrayList<Calling> calls = new ArrayList<Calling>();
		// Requires the cache to hold a non-null outlet list.
		List<Outlet> listOutlets= DataCache.getInstance().getListOutlets();
		for (int i = 0; i < listOutlets.size(); i++) {
			// Skips outlets whose phone is null or empty; outlets with phones "123", "" and null
			// yield a single row.
			if(listOutlets.get(i).getPhone() ==null || listOutlets.get(i).getPhone().equalsIgnoreCase("")){
				continue;
			}
			
			Calling call = new Calling();
			call.name = listOutlets.get(i).getOutletname();
			call.phone = listOutlets.get(i).getPhone();
			calls.add(call);
		}

		
		// The resource id passed here is not used for rows, because getView inflates raw_list_call
		// itself.
		final CallingAdapter callAdapter = new CallingAdapter(activity,R.layout.list_call, calls);
		lv1.setAdapter(callAdapter);

		// The list view found in the inflated layout then becomes the dialog's whole content.
		setContentView(lv1);

		// Blurs the activity behind the dialog.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setTitle("List Outlet : ");

		lv1.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) 
			{
					// The phone is put after "tel:" unchanged, so phone 61234567 gives
					// tel:61234567.
					String number = "tel:"+calls.get(pos).phone;
					System.out.println("call "+number);
					// ACTION_CALL places the call directly rather than opening the dialer, and
					// needs the CALL_PHONE permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
					activity.startActivity(callIntent);
					dismiss();
			}
		});
	}

	public void onClick(View arg0) {

	}

	private class CallingAdapter extends ArrayAdapter<Calling> {

		private ArrayList<Calling> callings;

		public CallingAdapter(Context context, int textViewResourceId,
				ArrayList<Calling> items) {
			super(context, textViewResourceId, items);
			this.callings = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row when one is given, and inflates raw_list_call with no parent
			// only otherwise.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.raw_list_call, null);
			}

			Calling call = callings.get(position);

			// A null entry leaves the row's text as it was inflated or recycled.
			if (call != null) {

				TextView tv = (TextView) v.findViewById(R.id.listName);
				// Null checks let the row layout omit either text view.
				if (tv != null) {
					tv.setText(call.name);
				}
				TextView tv2 = (TextView) v.findViewById(R.id.listPhone);
				if (tv2 != null) {
					tv2.setText(call.phone);
				}
			}
			return v;
		}
	}
}
