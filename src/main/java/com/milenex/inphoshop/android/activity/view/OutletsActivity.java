/*
 * Lists the outlets of one deal, whose id arrives in the launching intent's dealid extra. onCreate
 * reads that id, then setOutletView loads the deal's outlets from OutletsRepository and hands them
 * to the inner adapter. The adapter fills each row with the cached deal's merchant name, a
 * shortened address and the phone. Tapping a row opens DetailOutletActivity with that outlet's
 * data and the deal id. Any failure while building a row shows an error dialog whose OK button
 * closes this screen.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.storage.OutletsRepository;
import com.milenex.inphoshop.android.tools.SizeScaler;
import com.milenex.inphoshop.android.utils.ImageUtils;

import java.util.List;

public class OutletsActivity extends BaseScreenActivity {

	private ListView listView;
	/**
	 * Stays null when the intent has no extras, and is still passed as is to the repository query
	 * and to the detail screen.
	 */
	private String dealid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.outlets);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			dealid = bundle.getString("dealid");
		}
		
		// Must run after dealid is read, because both the outlet query and the click extras use
		// it.
		setOutletView();
	}
	private void setOutletView(){
		
		this.listView = (ListView) findViewById(R.id.ListViewOutlets);
		// The height comes from SizeScaler and is written into the list's existing layout params,
		// replacing whatever the layout declared.
		this.listView.getLayoutParams().height = SizeScaler.getOutletListHeight();

		OutletsRepository outletRepo = new OutletsRepository(this);
		// The repository is opened for this single query and closed right after, so the returned
		// list is used only after close.
		outletRepo.open();
		List<Outlet> listOutlets = outletRepo.getAllDealOutlet(dealid);
		outletRepo.close();
		
		listView.setAdapter(new ListAdapter(this, R.id.ListViewOutlets, listOutlets));
	}
	
	/**
	 * Keeps its own reference to the outlet list so getView can index it by row position.
	 */
	private class ListAdapter extends ArrayAdapter {

		private List<Outlet> list;

		public ListAdapter(Context context, int textViewResourceId, List<Outlet> listOutlet) {
			super(context, textViewResourceId, listOutlet);
			this.list = listOutlet;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			try {
				// Rows are recycled: a new row is inflated only when there is no old view to
				// reuse, otherwise the old view's texts and click listener are overwritten.
				if (view == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = vi.inflate(R.layout.listview_item_outlet, null);
				}
				Outlet lo = list.get(position);
				if (lo != null) {
					Bitmap bitmap = ImageUtils.getImageDecodeFileFromMediaCard(Config.PATH_UNZIPPED + "deal" + dealid + "_picture1");
					if (bitmap == null)
						bitmap = ImageUtils.getImageDecodeResource(getResources(), R.drawable.deal_img);

					String tmpAddress = "";
					// A location longer than 30 characters is cut to its first 30 plus an
					// ellipsis, so a 45-character address is shown as 33 characters; shorter ones
					// are shown whole.
					if(list.get(position).getLocation().length() > 30){
						tmpAddress = list.get(position).getLocation().substring(0, 30) + "...";
					}else{
						tmpAddress = list.get(position).getLocation();
					}

					// Copied into final locals so the click listener captures this row's values
					// rather than reading the list again at tap time.
					final String location = list.get(position).getLocation();
					final String phone = list.get(position).getPhone();
					final double lat = list.get(position).getLatitude();
					final double longt = list.get(position).getLongtitude();
					
					((TextView) view.findViewById(R.id.TextMenuOutletMerchantName)).setText(DataCache.getInstance().getDetailDeal().getMerchantname());
					((TextView) view.findViewById(R.id.TextMenuOutletAddr)).setText(tmpAddress);
					((TextView) view.findViewById(R.id.TextMenuOutletPhone)).setText(list.get(position).getPhone());
					
					view.setOnClickListener(new View.OnClickListener() {
						@Override
                        public void onClick(View v) {	
							// The merchant name is read again from the cached deal detail when the
							// row is tapped, while location, phone and coordinates come from the
							// values captured for this row.
							Intent intent = new Intent(OutletsActivity.this, DetailOutletActivity.class);
                        	intent.putExtra("dealid", dealid);
                        	intent.putExtra("merchant", DataCache.getInstance().getDetailDeal().getMerchantname());
							intent.putExtra("location", location);
							intent.putExtra("phone", phone);
							intent.putExtra("lat", lat);
							intent.putExtra("longt", longt);
							startActivity(intent);
                        	
                        }
                    });
				}
			}catch(Exception e){
				// Any exception while filling a row lands here; the partly filled view is still
				// returned below, and the dialog's OK button finishes the activity.
				new AlertDialog.Builder(OutletsActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Exception")
					.setMessage("An error has occurred while getting the Deals list, please ensure that your Internet connection is available and retry")
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
							try{
								finish();
							}catch(Exception inner){}
						}
					  })
					.show();
			}
			return view;
		}
	}
}
