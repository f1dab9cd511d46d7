/*
 * Lists the outlets on one floor, taking the floor id from the floorId extra and matching outlets
 * from the cached merchants. When outlets are found, a CouponReceiver for the rate action is
 * registered and handed the adapter. A second receiver rebuilds the list when an
 * updateFloorPlanAndMerchantList broadcast carries the updateMerchantList action. Tapping an
 * outlet records an analytics event on another thread and starts an OutletDetailAsyncTask. The
 * activity registers itself with its parent, which must be a FloorInfoActivity.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.layout.MerchantListAdapter;
import com.milenex.inphoshop.android.task.OutletDetailAsyncTask;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CouponReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MerchantListActivity extends ListActivity {
	private static final Logger logger = LoggerFactory.getLogger(MerchantListActivity.class);

	private CouponReceiver refreshListReceiver;
	private IntentFilter updateMerchantListIntent;

	private ArrayList<Outlet> outlets;
	/**
	 * Floor whose outlets are listed; 0, the default when the extra is missing, means no list and
	 * no receivers are set up.
	 */
	private int floorId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_layout);
		
		floorId = getIntent().getIntExtra("floorId", 0);		
		if(floorId != 0) {
		
			outlets = filterOutlets(floorId);
			if ((outlets != null) && (outlets.size() > 0)) {

				MerchantListAdapter merchantAdapter = new MerchantListAdapter(this,
						R.layout.listview_item_outlet,
						R.id.TextMenuOutletMerchantName, outlets);

				// The coupon receiver listens for the receiverRate action and keeps the adapter so
				// it can refresh the list; it is created only when onCreate finds outlets.
				refreshListReceiver = new CouponReceiver();
				IntentFilter intentFilterRefresh = new IntentFilter();
				intentFilterRefresh.addAction(getResources().getString(R.string.receiverRate));
				registerReceiver(refreshListReceiver, intentFilterRefresh);
				setListAdapter(merchantAdapter);
				refreshListReceiver.SetMerchantListAdapter(merchantAdapter);			
			} else {
				((TextView) findViewById(R.id.merchant_layout_tvNoMerchant)).setVisibility(View.VISIBLE);
				getListView().setVisibility(View.GONE);
			}
			
			// Registered at most once per activity; onDestroy unregisters it only when this filter
			// was created.
			if(updateMerchantListIntent == null) {
				updateMerchantListIntent = new IntentFilter();
				updateMerchantListIntent.addAction("updateFloorPlanAndMerchantList");
				registerReceiver(updateMerchantListReceiver, updateMerchantListIntent);
			}
		}
		
		((FloorInfoActivity) getParent()).addActivity(this);
	}
	
	@Override
	public void onDestroy() {
		if (refreshListReceiver != null) unregisterReceiver(refreshListReceiver);
		// the update receiver is only registered once its intent filter exists
		if(updateMerchantListReceiver != null && updateMerchantListIntent != null) unregisterReceiver(updateMerchantListReceiver);
		
		super.onDestroy();
	}
	
	/**
	 * Returns an empty list, not null, when the cache holds no merchants; each matching outlet
	 * gets its merchant set, which onListItemClick relies on for the name.
	 */
	private ArrayList<Outlet> filterOutlets(int floorId) {
		ArrayList<Outlet> list = new ArrayList<Outlet>();

		if (DataCache.getInstance().getMerchantList() != null) {

			for (Merchant merchant : DataCache.getInstance().getMerchantList()) {
				for (Outlet outlet : merchant.getOutlets()) {
					if ((outlet.getFloorId() == floorId)) {
						outlet.setMerchant(merchant);
						list.add(outlet);
					}
				}
			}
		}
		return list;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position indexes the same outlets list the adapter was built from; updateMerchantList
		// replaces both together so they stay aligned.
		final Outlet outlet = outlets.get(position);

		// The analytics session and event run on a separate thread so the click handler returns
		// right away.
		new Thread(new Runnable() {
			@Override
			public void run() {
				logger.debug("Opening Outlet Detail: " + outlet.getMerchant().getMerchantName());

				FlurryAgent.onStartSession(MerchantListActivity.this, Config.FLURRY_API);

				Map<String, String> params = new HashMap<String, String>();
				params.put("outletId", outlet.getId());
				params.put("merchantName", outlet.getMerchant().getMerchantName());
				
				FlurryAgent.onEvent("Outlet Detail from Merchant List", params);
				FlurryAgent.onEndSession(MerchantListActivity.this);
			}
		}).start();
		
		// The detail task gets the outlet id and floor unit id, plus the activePage extra from
		// this activity's intent.
		AsynctaskUtils.executeAsyncTaskParallel(new OutletDetailAsyncTask(
				this, getIntent().getStringExtra("activePage")),
				new String[] { outlet.getId(), outlet.getFloorUnitId() });
	}
	
	/**
	 * Rebuilds the list for the same floor with a fresh adapter and switches between list and
	 * empty text; the coupon receiver, if one exists, is pointed at the new adapter.
	 */
	public void updateMerchantList() {
		outlets = filterOutlets(floorId);
		if ((outlets != null) && (outlets.size() > 0)) {
			MerchantListAdapter merchantAdapter = new MerchantListAdapter(this, R.layout.listview_item_outlet,R.id.TextMenuOutletMerchantName, outlets);
			setListAdapter(merchantAdapter);
			((TextView) findViewById(R.id.merchant_layout_tvNoMerchant)).setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
			
			if (refreshListReceiver != null)
				refreshListReceiver.SetMerchantListAdapter(merchantAdapter);
		} else {
			((TextView) findViewById(R.id.merchant_layout_tvNoMerchant)).setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
		}
	}
	
	/**
	 * Acts only when the broadcast's action extra equals updateMerchantList; other actions are
	 * ignored.
	 */
	private BroadcastReceiver updateMerchantListReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("action");
			if ("updateMerchantList".equals(action)) {
				updateMerchantList();
			}
		}		
	};

}
