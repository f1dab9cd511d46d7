package com.milenex.inphoshop.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import com.google.android.maps.MapActivity;
import android.view.Menu;
import android.view.MenuItem;
import com.milenex.inphoshop.android.utils.FullAdsManager;

/**
 * Base of the map screens (a Maps MapActivity) that carry the bottom tab menu and the
 * options menu (CommonMenu). The menu is built when the content view is set, so screens that
 * set their layout after onCreate(Bundle) get it too. Every screen closes when receiverCloseAct is broadcast.
 */
public class BaseMapActivity extends MapActivity {

	/** The tab to highlight: the "activePage" extra, else this screen's class name. */
	protected String activePage;
	private CommonMenu commonMenu;

	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	protected void onCreate(Bundle savedInstanceState, int layoutResID) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResID);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		if (commonMenu == null) {
			registerReceiver(closeReceiver,
					new IntentFilter(getString(R.string.receiverCloseAct)));
		}
		activePage = getIntent().getStringExtra("activePage");
		if (activePage == null) {
			activePage = getClass().getName();
		}
		commonMenu = new CommonMenu(this);
		commonMenu.setBottomMenu(activePage);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (commonMenu != null) {
			commonMenu.onResume();
		}
		// Time on a screen of the app is not time away (see BaseScreenActivity.onPause).
		FullAdsManager.getInstance().resetTime();
	}

	@Override
	protected void onDestroy() {
		if (commonMenu != null) {
			unregisterReceiver(closeReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return commonMenu.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return commonMenu.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return commonMenu.onOptionsItemSelected(item);
	}
}
