/*
 * Builds two tabs over views that already exist in the home layout, then fills them and the
 * banners from whatever DataCache holds at that moment. onCreate runs its steps in a fixed order:
 * lists, banners, receiver registration, the CommonMenu refresh, and the push dialog. The refresh
 * receiver stays registered until onDestroy, so every matching broadcast while the screen exists
 * redraws both lists from the cache. onAdsFinish and onAdsError are the IAdsBinder callbacks, and
 * onAdsFinish is also called directly at start with the ads already cached.
 */
package com.milenex.inphoshop.android.activity.view;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.binder.IAdsBinder;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Ads;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.layout.DealListAdapter;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.ImageDownloaderTask;
import com.milenex.inphoshop.android.utils.StringHelpers;
import com.milenex.inphoshop.android.utils.TabHelper;

/**
 * The home screen: the featured and new deals in one tab, the new coupons in the other, and the
 * banner ads above them. It shows what DataCache holds, refreshes it in the background, and
 * shows it again when the refresh broadcast (receiverRate with "refresh") arrives. A pending
 * push message (AppProfile.NOTIF*) is shown once, and opens its deal or website.
 */
public class HomeScreenActivity extends BaseScreenActivity implements IAdsBinder {

	/**
	 * Only broadcasts whose "refresh" extra is not empty by StringHelpers.isNull redraw the lists;
	 * other broadcasts on the same action are ignored here.
	 */
	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!StringHelpers.isNull(intent.getStringExtra("refresh"))) {
				showDeals();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.home);

		// A TabHost found by id, rather than one owned by a TabActivity, needs setup() before
		// addTab, or adding a tab fails.
		TabHost tabsHome = (TabHost) findViewById(R.id.tabhostHome);
		tabsHome.setup();
		tabsHome.addTab(tabsHome.newTabSpec("Deals")
				.setIndicator(TabHelper.createTabView(this, getString(R.string.new_deals_shop)))
				.setContent(R.id.LinearLayoutTabbingHome));
		tabsHome.addTab(tabsHome.newTabSpec("Coupons")
				.setIndicator(TabHelper.createTabView(this, getString(R.string.new_coupons)))
				.setContent(R.id.layoutCoupon));

		// Cached data is shown first, so the screen is filled before any refreshed data arrives
		// and triggers the receiver.
		showDeals();
		onAdsFinish();
		// Registered here and unregistered in onDestroy, so the two calls stay paired for the life
		// of the screen.
		registerReceiver(refreshReceiver, new IntentFilter(getString(R.string.receiverRate)));
		GetCommonMenu().refreshNewDeals();
		showPushMessage();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	private void showDeals() {
		DataCache cache = DataCache.getInstance();
		// Featured deals come first and new deals after them in one list; a deal present in both
		// lists is shown twice, since nothing removes duplicates.
		ArrayList<Deal> deals = new ArrayList<Deal>();
		if (cache.getFeaturedList() != null) {
			deals.addAll(cache.getFeaturedList());
		}
		if (cache.getNewDealList() != null) {
			deals.addAll(cache.getNewDealList());
		}
		showList(R.id.FeaturedList, R.id.NoFeaturedText, deals);
		// The coupon list is passed as it is and may be null, which showList handles like an empty
		// list.
		showList(R.id.CouponList, R.id.NoCouponText, cache.getNewCouponList());
	}

	private void showList(int listId, int emptyTextId, ArrayList<Deal> deals) {
		ListView list = (ListView) findViewById(listId);
		// Null and empty are treated alike: the list is hidden and the empty text shown. The
		// adapter is only replaced when there are rows, so a list that becomes empty keeps its old
		// adapter but is not visible.
		boolean empty = deals == null || deals.isEmpty();
		list.setVisibility(empty ? View.GONE : View.VISIBLE);
		findViewById(emptyTextId).setVisibility(empty ? View.VISIBLE : View.GONE);
		if (!empty) {
			list.setAdapter(new DealListAdapter(this, listId, deals));
		}
	}

	/**
	 * Shows the first two banner ads of the last ads answer; a tap opens the ad's page.
	 */
	@Override
	public void onAdsFinish() {
		ArrayList<Ads> ads = DataCache.getInstance().getAdsList();
		// There are exactly two banner slots. With three ads the third is not shown; with one ad,
		// slot 0 shows it and slot 1 is hidden.
		int[] bannerIds = { R.id.imageAds0, R.id.imageAds1 };
		for (int i = 0; i < bannerIds.length; i++) {
			ImageView banner = (ImageView) findViewById(bannerIds[i]);
			if (ads == null || i >= ads.size()) {
				banner.setVisibility(View.GONE);
				continue;
			}
			final Ads ad = ads.get(i);
			banner.setVisibility(View.VISIBLE);
			// The image address is Config.URL_ROOT, then Constants.URL_GET_ADS_IMG, then the ad's
			// extid, and the view is held through a WeakReference to this screen.
			ImageDownloaderTask.getInstance().downloadImage(new WeakReference<Context>(this),
					banner, Config.URL_ROOT + Constants.URL_GET_ADS_IMG + ad.getExtid(), null,
					ad.getFiletype());
			banner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The ad is captured as a final local, so each banner's listener opens its own
					// ad's URL rather than the last one in the loop.
					openWebsite(ad.getUrl());
				}
			});
		}
	}

	/** The ads could not be fetched: the banners are hidden, as when there are none. */
	@Override
	public void onAdsError() {
		findViewById(R.id.imageAds0).setVisibility(View.GONE);
		findViewById(R.id.imageAds1).setVisibility(View.GONE);
	}

	private void showPushMessage() {
		if (!AppProfile.NOTIFICATION) {
			return;
		}
		// The flag is cleared before the dialog is shown, so recreating the screen does not show
		// the same message again.
		AppProfile.NOTIFICATION = false;
		final String dealId = AppProfile.NOTIFID;
		final String website = AppProfile.NOTIFWEBSITE;
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.app_name).setMessage(AppProfile.NOTIFMSG)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A website takes precedence over a deal id. With no website and a deal id
						// that is empty or "0", pressing OK only closes the dialog.
						if (!StringHelpers.isNull(website)) {
							openWebsite(website);
						} else if (!StringHelpers.isNull(dealId) && !dealId.equals("0")) {
							AsynctaskUtils.executeAsyncTaskParallel(
									new DetailDealTask(HomeScreenActivity.this), dealId);
						}
					}
				}).show();
	}

	private void openWebsite(String url) {
		Intent intent = new Intent(this, PubWebActivity.class);
		intent.putExtra("bundleWeb", url);
		// The base screens read the activePage extra to choose which tab to highlight; here it
		// names the home screen.
		intent.putExtra("activePage", HomeScreenActivity.class.getName());
		startActivity(intent);
	}
}
