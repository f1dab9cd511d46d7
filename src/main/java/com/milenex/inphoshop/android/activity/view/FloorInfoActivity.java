/*
 * Builds a two-tab screen for one floor: a floor plan tab running ShowFloorPlanActivity and a
 * tenant list tab running MerchantListActivity, both hosted through a LocalActivityManager. The
 * floor id, floor name and active page from the incoming intent are forwarded to both tabs, and
 * the url only to the floor plan tab. The merchant list is loaded through MerchantService first,
 * but only when DataCache has none. Activities handed to addActivity are finished in onDestroy.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.service.MerchantService;
import com.milenex.inphoshop.android.utils.TabHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * TabActivity which is used to display floor plan and merchant list belong to the selected floor.
 */
public class FloorInfoActivity extends BaseScreenActivity {
	private TabHost tabHost;
	/**
	 * Created lazily on the first addActivity call, so it stays null until then and onDestroy
	 * checks for that.
	 */
	private List<Activity> tabActivities;
	private int floorId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.floor_info);
		try {
			if (DataCache.getInstance().getMerchantList() == null) {
				MerchantService.getInstance().retrieve();
			}
			String floorName = getIntent().getStringExtra("floorName");
			String activePage = getIntent().getStringExtra("activePage");
			// Defaults to 0 when the intent has no floorId extra; the same value goes to both tabs
			// and is returned by getFloorId.
			floorId = getIntent().getIntExtra("floorId", 0);
			TextView titleView = (TextView) findViewById(R.id.floorlist_title);
			titleView.setText(floorName);
			tabHost = (TabHost) findViewById(R.id.tabhost_floor);
			LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, false);
			// The tab host is hosted by a local activity manager created from the saved state.
			mLocalActivityManager.dispatchCreate(savedInstanceState);
			// Tabs whose content is an Intent need setup with a LocalActivityManager, and that
			// manager has dispatchCreate called on it just before.
			tabHost.setup(mLocalActivityManager);
			// Floor plan tab specification creation
			TabHost.TabSpec floorPlanTabSpec = tabHost.newTabSpec("Floor Plan");
			floorPlanTabSpec.setIndicator(TabHelper.createTabView(this, "Floor Plan"));
			Intent floorPlanIntent = new Intent(this, ShowFloorPlanActivity.class);
			floorPlanIntent.putExtra("url", getIntent().getStringExtra("url"));
			floorPlanIntent.putExtra("floorId", floorId);
			floorPlanIntent.putExtra("floorName", floorName);
			floorPlanIntent.putExtra("activePage", activePage);
			floorPlanTabSpec.setContent(floorPlanIntent);
			// Merchant list tab specification creation
			TabHost.TabSpec merchantListTabSpec = tabHost.newTabSpec("Tenant List");
			merchantListTabSpec.setIndicator(TabHelper.createTabView(this, "Tenant List"));
			Intent merchantListIntent = new Intent(this, MerchantListActivity.class);
			merchantListIntent.putExtra("floorId", floorId);
			merchantListIntent.putExtra("floorName", floorName);
			merchantListIntent.putExtra("activePage", activePage);
			merchantListTabSpec.setContent(merchantListIntent);
			// Add floor plan and merchant list tabs to Tab Host
			tabHost.addTab(floorPlanTabSpec);
			tabHost.addTab(merchantListTabSpec);
			// Runs after both addTab calls so the tab widget already holds the indicator views
			// that get the tab bar background.
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.tabbar_background));
			}
		} catch (Exception e) {
			// Any failure during setup, including from the merchant retrieval, is rethrown
			// unchecked instead of leaving a partly built screen.
			throw new RuntimeException(e);
		}

	}

	public TabHost getTabHost() {
		return tabHost;
	}

	public int getFloorId() {
		return floorId;
	}

	public void addActivity(Activity activity) {
		if (tabActivities == null) {
			tabActivities = new ArrayList<Activity>();
		}
		tabActivities.add(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tabActivities != null) {
			for (Activity activity : tabActivities) {
				// A MerchantListActivity also has its onDestroy called directly before finish;
				// other registered activities are only finished.
				if (activity instanceof MerchantListActivity) {
					((MerchantListActivity) activity).onDestroy();
				}
				activity.finish();
			}
		}
	}
}
