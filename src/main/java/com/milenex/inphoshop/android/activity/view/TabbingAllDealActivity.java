/*
 * Shows cached deals and coupons in two tabs that share one content layout, lets the user sort
 * them alphabetically (with a letter strip that jumps the list) or by rate, and filter them by
 * floor or category through a panel that slides open and closed. onCreate sends the user to the
 * splash screen when DataCache holds none of the deal or coupon lists; otherwise
 * InitializationData wires the listeners, sets up the TabHost and receivers and builds the tabs,
 * after which SetAlphabet waits for the first tab's content, sizes the letter rows and may start
 * UpdateCategoryFloor. The shared fields SelectedButton, dealAndRate, CurrentTab, DoReloadData and
 * isRefresh decide what ReloadData binds and shows. Choosing a floor or category animates the
 * panel shut, and the end of that animation starts FloorItem or CategoryItem, which filter the
 * lists and rebind both ListViews.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.CommonMenu;
import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.SplashPage;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Category;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.layout.DealListAdapter;
import com.milenex.inphoshop.android.layout.SimpleAdapter;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.DealListHandler;
import com.milenex.inphoshop.android.storage.CategoryRepository;
import com.milenex.inphoshop.android.storage.FloorRepository;
import com.milenex.inphoshop.android.tools.GlobalParameter;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AlertDialogUtils;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CouponReceiver;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.TabHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class TabbingAllDealActivity extends BaseScreenActivity {

	protected static final Logger logger = LoggerFactory
			.getLogger(TabbingAllDealActivity.class);

	/**
	 * Assigned in InitializationData.onPreExecute, so it is null until that has run; setTab,
	 * ReloadData and the tab listener read it only afterwards.
	 */
	private TabHost tabsAll;
	private TextView tvCenter;
	private TabHost.TabSpec tspecDeal, tspecCoupon;
	private LinearLayout layoutAlphabet;
	private LinearLayout layoutScreenTab;
	private LinearLayout layoutRoot;
	private ImageView ivAlpha;
	private ImageView ivRate;
	private InitializationData initializationData;
	/**
	 * Created by the InitializationData constructor and dismissed by SetAlphabet once the deals
	 * tab content exists.
	 */
	private ProgressDialog progress;
	/**
	 * Both receivers are registered in InitializationData.onPreExecute and unregistered in
	 * onDestroy; every place that binds a new DealListAdapter hands it to one of them through
	 * SetDealListAdapter, so each receiver holds the adapter most recently bound.
	 */
	private CouponReceiver tabbingAllReceiver;
	private CouponReceiver tabbingAllReceiverDealRate;

	/**
	 * Working lists shown by the ListViews: they start as the cached lists and are replaced by
	 * filtered lists, or by null when nothing matches, in the RefreshList methods.
	 */
	private ArrayList<Deal> listDeal;
	private ArrayList<Deal> listRateDeal;
	private ArrayList<Category> listCategory;
	private ArrayList<Floor> listFloor;
	private ArrayList<Deal> listCoupon;
	private ArrayList<Deal> listRateCoupon;
	private ListView categoryList;
	private ListView dealList;
	private ListView couponList;
	private ListView floorList;
	/**
	 * Filter panel list, fed either floors or categories with an "all" entry at index 0.
	 */
	private ListView listNotif;
	private RelativeLayout layoutNotif;

	private TextView tvTitleNotif;
	private Button btnCloseNotif;
	/**
	 * Open height of the filter panel in pixels, set from 250 dp in onCreate.
	 */
	private int heightLayoutNotif;
	private Button btnFloor, btnCategory;

	private TextView noDealText;
	private TextView noCouponText;
	private TextView noCategoryText;
	private TextView noFloorText;

	/**
	 * Maps the lowercase first letter of a merchant name to the position of its first deal in the
	 * bound deal list; indexCoupon does the same for coupons. Rebuilt by addDealIndex and
	 * addCouponIndex and read by the letter strip.
	 */
	private TreeMap<String, Integer> index = new TreeMap<String, Integer>();
	private TreeMap<String, Integer> indexCoupon = new TreeMap<String, Integer>();
	/**
	 * Current mode: 0 alphabetical sort, 1 sort by rate, 2 floor filter panel, 3 category filter
	 * panel.
	 */
	private int SelectedButton = 0;
	/**
	 * The last sort mode picked (0 or 1); SelectedButton returns to it once a floor or category
	 * filter is applied or the panel is closed.
	 */
	private int dealAndRate = 0;
	/**
	 * 0 for the deals tab, 1 for coupons; updated in onTabChanged.
	 */
	private int CurrentTab = 0;
	/**
	 * When false, the next onTabChanged skips ReloadData because a tab content factory has just
	 * reloaded; onTabChanged sets it back to true.
	 */
	private boolean DoReloadData = true;
	/**
	 * True after a refresh in onNewIntent until the next tab change restores view visibility; the
	 * floor, category and sort buttons clear it.
	 */
	private boolean isRefresh = false;
	/**
	 * Set when the deals tab content is first created; SetAlphabet polls it before resizing the
	 * letter strip.
	 */
	private boolean hasAlreadyInit = false;
	/**
	 * Letter strip labels in display order, 27 entries matching the alphaIds array in
	 * ChangeHeightAlpha and the texts of the strip's TextViews; index 0 is '#'.
	 */
	private char[] charA = { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
			'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
			'W', 'X', 'Y', 'Z' };

	/**
	 * Set to the DataCache singleton in setTab; the RefreshList and Copy methods read from it, so
	 * they need setTab to have run first.
	 */
	private DataCache manager;

	/**
	 * Keys for EnableView; each names the single view it makes visible.
	 */
	private final String Deal = "Deal";
	private final String Coupon = "Coupon";
	private final String Floor = "Floor";
	private final String Category = "Category";
	private final String noDeal = "NoDeal";
	private final String noCoupon = "NoCoupon";
	private final String noFloor = "NoFloor";
	private final String noCategory = "NoCategory";
	/**
	 * Category kept for re-applying after a refresh; "-1" means all categories, and
	 * CategoryItemClicked changes it only when Config.APP_TYPE equals the app type literal checked
	 * throughout this class.
	 */
	private String currentCategoryID = "-1";
	/**
	 * Read through the application context when the activity object is constructed, before
	 * onCreate runs.
	 */
	private String currentCategoryName = InphoshopApplication.getContext()
			.getString(R.string.allcategories);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class receives the layout id; the findViewById calls below rely on that layout
		// being set.
		super.onCreate(savedInstanceState, R.layout.alldeals);

		tvCenter = (TextView) findViewById(R.id.alldeals_tvCenter);
		btnCloseNotif = (Button) findViewById(R.id.alldeals_notif_btnclose);
		tvTitleNotif = (TextView) findViewById(R.id.alldeals_notification_title);
		layoutAlphabet = (LinearLayout) findViewById(R.id.layoutSortAlphaBtn);
		layoutRoot = (LinearLayout) findViewById(R.id.tab_all_layout_root);
		layoutScreenTab = (LinearLayout) findViewById(R.id.alldeal_screen_layout);
		layoutNotif = (RelativeLayout) findViewById(R.id.alldeals_notification);
		dealList = (ListView) findViewById(R.id.DealContentList);
		couponList = (ListView) findViewById(R.id.CouponContentList);
		floorList = (ListView) findViewById(R.id.FloorContentList);
		categoryList = (ListView) findViewById(R.id.CategoryContentList);
		listNotif = (ListView) findViewById(R.id.all_deal_notif_list);
		noDealText = (TextView) findViewById(R.id.NoDealTextContent);
		noCouponText = (TextView) findViewById(R.id.NoCouponTextContent);
		noFloorText = (TextView) findViewById(R.id.NoFloorContent);
		noCategoryText = (TextView) findViewById(R.id.NoCategoryContent);

		// With no deal, coupon or rate list cached there is nothing to show, so the splash screen
		// is started and this activity finished; none of the setup below runs, which leaves the
		// receivers null for onDestroy.
		if ((DataCache.getInstance().getAllDealList() == null)
				&& (DataCache.getInstance().getAllCouponList() == null)
				&& (DataCache.getInstance().getAllDealRateList() == null)
				&& (DataCache.getInstance().getAllCouponRateList() == null)) {
			Intent i = new Intent(this, SplashPage.class);
			startActivity(i);
			finish();
		} else {

			// 250 dp in pixels: on a 320 dpi screen convertDpToPixel gives 250 * (320 / 160) =
			// 500.
			heightLayoutNotif = (int) convertDpToPixel(250, this);

			// The floor button is hidden unless Config.APP_TYPE equals the literal, ignoring case.
			if (!"InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
				btnFloor = (Button) findViewById(R.id.btnFloor);
				btnFloor.setVisibility(View.INVISIBLE);
			}

			// Setup continues in the task's onPreExecute and onPostExecute on the UI thread; its
			// background step does no work.
			initializationData = new InitializationData(this, savedInstanceState);
			AsynctaskUtils.executeAsyncTaskParallel(initializationData);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Acts only while rate sort is both the remembered and the active mode: re-reads all four
	 * lists from the cache, dropping any floor or category filter, and rebinds the current tab
	 * through ReloadData.
	 */
	public void updateAdapterDeal() {
		if (dealAndRate == 1 && SelectedButton == 1) {
			listDeal = DataCache.getInstance().getAllDealList();
			listRateDeal = DataCache.getInstance().getAllDealRateList();
			listCoupon = DataCache.getInstance().getAllCouponList();
			listRateCoupon = DataCache.getInstance().getAllCouponRateList();
			ReloadData(true);
		}

	}

	@Override
	public void onDestroy() {
		// The receivers are null when onCreate went to the splash screen; unregistering a receiver
		// that was never registered would throw IllegalArgumentException.
		if (tabbingAllReceiver != null) {
			this.unregisterReceiver(tabbingAllReceiver);
		}
		if (tabbingAllReceiverDealRate != null) {
			this.unregisterReceiver(tabbingAllReceiverDealRate);
		}
		super.onDestroy();
	}

	/**
	 * "-1" restores all four lists from the cache. Any other id keeps only deals and rate deals
	 * with at least one category whose id equals it; the coupon lists are left as they are for
	 * RefreshListCouponCategory. The deal index is rebuilt either way.
	 */
	private void RefreshListDealCategory(String categoryID) {
		if (categoryID.equals("-1")) {
			listDeal = manager.getAllDealList();
			listRateDeal = manager.getAllDealRateList();
			listCoupon = manager.getAllCouponList();
			listRateCoupon = manager.getAllCouponRateList();
			addDealIndex(listDeal);

		} else {
			listDeal = manager.getAllDealList();
			listRateDeal = manager.getAllDealRateList();

			// Stays null when no deal matches, which setListView and CategoryItem treat like an
			// empty list.
			ArrayList<Deal> tempArrDeal = null;
			for (int i = 0; (listDeal != null) && (i < listDeal.size()); i++)
				if (listDeal.get(i).getCategories() != null)
					for (int j = 0; j < listDeal.get(i).getCategories().size(); j++) {
						if (listDeal.get(i).getCategories().get(j)
								.getCategoryId().equals(categoryID)) {
							if (tempArrDeal == null) {
								tempArrDeal = new ArrayList<Deal>();
							}
							tempArrDeal.add(listDeal.get(i));
							// Stopping at the first matching category adds a deal once even when
							// it lists the id twice.
							break;
						}
					}
			// Example: deals A (categories 3 and 7), B (5) and C (7) filtered by "7" give [A, C].
			listDeal = tempArrDeal;

			ArrayList<Deal> tempArrRateDeal = null;
			for (int i = 0; (listRateDeal != null) && (i < listRateDeal.size()); i++)
				if (listRateDeal.get(i).getCategories() != null)
					for (int j = 0; j < listRateDeal.get(i).getCategories()
							.size(); j++) {
						if (listRateDeal.get(i).getCategories().get(j)
								.getCategoryId().equals(categoryID)) {
							if (tempArrRateDeal == null) {
								tempArrRateDeal = new ArrayList<Deal>();
							}

							tempArrRateDeal.add(listRateDeal.get(i));
							break;
						}
					}
			listRateDeal = tempArrRateDeal;

			addDealIndex(listDeal);
		}
	}

	/**
	 * Mirror of RefreshListDealCategory for coupons and rate coupons; here the id test is written
	 * categoryID.equals(...), so a category with a null id simply fails to match.
	 */
	private void RefreshListCouponCategory(String categoryID) {
		if (categoryID.equals("-1")) {
			listDeal = manager.getAllDealList();
			listRateDeal = manager.getAllDealRateList();
			listCoupon = manager.getAllCouponList();
			listRateCoupon = manager.getAllCouponRateList();
			addCouponIndex(listCoupon);
		} else {

			listCoupon = manager.getAllCouponList();
			listRateCoupon = manager.getAllCouponRateList();

			ArrayList<Deal> tempArrCoupon = null;

			for (int i = 0; (listCoupon != null) && (i < listCoupon.size()); i++)
				if (listCoupon.get(i).getCategories() != null)
					for (int j = 0; j < listCoupon.get(i).getCategories().size(); j++) {
						if (categoryID.equals(listCoupon.get(i).getCategories()
								.get(j).getCategoryId())) {
							if (tempArrCoupon == null) {
								tempArrCoupon = new ArrayList<Deal>();
							}
							tempArrCoupon.add(listCoupon.get(i));
							break;
						}
					}
			listCoupon = tempArrCoupon;

			ArrayList<Deal> tempArrRateCoupon = null;

			for (int i = 0; (listRateCoupon != null)
					&& (i < listRateCoupon.size()); i++)
				if (listRateCoupon.get(i).getCategories() != null)
					for (int j = 0; j < listRateCoupon.get(i).getCategories()
							.size(); j++) {
						if (categoryID.equals(listRateCoupon.get(i)
								.getCategories().get(j).getCategoryId())) {
							if (tempArrRateCoupon == null) {
								tempArrRateCoupon = new ArrayList<Deal>();
							}
							tempArrRateCoupon.add(listRateCoupon.get(i));
							break;
						}
					}
			listRateCoupon = tempArrRateCoupon;

			addCouponIndex(listCoupon);
		}

	}

	/**
	 * Floor filter for coupons: -1 restores all four cached lists, any other id keeps only coupons
	 * whose floor id equals it, so coupons without a floor are dropped.
	 */
	private void RefreshListCouponFloor(int floorID) {
		if (floorID == -1) {
			listDeal = manager.getAllDealList();
			listRateDeal = manager.getAllDealRateList();
			listCoupon = manager.getAllCouponList();
			listRateCoupon = manager.getAllCouponRateList();
			addCouponIndex(listCoupon);
		} else {

			listCoupon = manager.getAllCouponList();
			listRateCoupon = manager.getAllCouponRateList();

			ArrayList<Deal> tempArrCoupon = null;
			// No break is needed because each item has a single floor.
			for (int i = 0; (listCoupon != null) && (i < listCoupon.size()); i++)
				if (listCoupon.get(i).getFloor() != null
						&& listCoupon.get(i).getFloor().getFloorId() == floorID) {
					if (tempArrCoupon == null) {
						tempArrCoupon = new ArrayList<Deal>();
					}

					tempArrCoupon.add(listCoupon.get(i));
				}
			listCoupon = tempArrCoupon;

			ArrayList<Deal> tempArrRateCoupon = null;
			for (int i = 0; (listRateCoupon != null)
					&& (i < listRateCoupon.size()); i++)
				if (listRateCoupon.get(i).getFloor() != null
						&& listRateCoupon.get(i).getFloor().getFloorId() == floorID) {
					if (tempArrRateCoupon == null) {
						tempArrRateCoupon = new ArrayList<Deal>();
					}

					tempArrRateCoupon.add(listRateCoupon.get(i));
				}
			listRateCoupon = tempArrRateCoupon;

			addCouponIndex(listCoupon);
		}

	}

	/**
	 * Floor filter for deals and rate deals; the deal index is rebuilt before the rate list is
	 * filtered, which does not matter since addDealIndex reads only listDeal.
	 */
	private void RefreshListDealFloor(int floorID) {
		if (floorID == -1) {
			listDeal = manager.getAllDealList();
			listRateDeal = manager.getAllDealRateList();
			listCoupon = manager.getAllCouponList();
			listRateCoupon = manager.getAllCouponRateList();
			addDealIndex(listDeal);

		} else {
			listDeal = manager.getAllDealList();
			listRateDeal = manager.getAllDealRateList();

			ArrayList<Deal> tempArrDeal = null;
			for (int i = 0; (listDeal != null) && (i < listDeal.size()); i++)
				if (listDeal.get(i).getFloor() != null
						&& listDeal.get(i).getFloor().getFloorId() == floorID) {
					if (tempArrDeal == null) {
						tempArrDeal = new ArrayList<Deal>();
					}

					tempArrDeal.add(listDeal.get(i));
				}
			listDeal = tempArrDeal;
			addDealIndex(listDeal);

			ArrayList<Deal> tempArrRateDeal = null;
			for (int i = 0; (listRateDeal != null) && (i < listRateDeal.size()); i++)
				if (listRateDeal.get(i).getFloor() != null
						&& listRateDeal.get(i).getFloor().getFloorId() == floorID) {
					if (tempArrRateDeal == null) {
						tempArrRateDeal = new ArrayList<Deal>();
					}

					tempArrRateDeal.add(listRateDeal.get(i));
				}
			listRateDeal = tempArrRateDeal;
		}
	}

	/**
	 * Also called by ReloadData to re-apply the floor stored in btnFloor's tag.
	 */
	public final void FloorItemClicked(int floorID, String floorName) {

		ivAlpha.setClickable(true);
		ivRate.setClickable(true);

		// Collapses the panel from its current height to 0 over 500 ms; because the close flag and
		// floorAnim are set, onAnimationEnd then starts FloorItem with this id, which does the
		// filtering.
		NotifFilter a = new NotifFilter(layoutNotif, layoutNotif.getHeight(),
				0);
		a.setDuration(500);
		a.setCriteriaAnim(CriteriaAnim.floorAnim);
		a.setBoolCloseNotif(true);
		a.setFloorID(floorID);
		layoutNotif.startAnimation(a);

		btnFloor.setText(floorName);
		// Tag format is "id#name", for example "4#Level 2", split on '#' again by ReloadData.
		btnFloor.setTag(floorID + "#" + floorName);
		// Floor and category filters are exclusive: picking a floor shows the category button as
		// all categories again, and FloorItem rebuilds the lists from the cache.
		if (!btnCategory.getText().toString()
				.equals(getString(R.string.allcategories))) {
			btnCategory.setText(getString(R.string.allcategories));
		}

	}

	/**
	 * Binds both ListViews for the current sort, not only the visible tab: the current tab's list
	 * gets an adapter and is shown, or its empty text is, while the other tab's list is rebound
	 * only when it has items, so switching tabs later shows the same filtered data. Deal adapters
	 * go to tabbingAllReceiverDealRate, coupon adapters to tabbingAllReceiver.
	 */
	public void setListView() {

		// Example: CurrentTab 1 with SelectedButton 1 binds and shows listRateCoupon, then rebinds
		// listRateDeal without changing its visibility.
		if (CurrentTab == 0) {
			if (SelectedButton == 0) {
				if (listDeal != null && listDeal.size() > 0) {
					DealListAdapter dealListAdapter = new DealListAdapter(this,
							R.id.DealContentList, listDeal);
					dealList.setAdapter(dealListAdapter);
					tabbingAllReceiverDealRate.SetDealListAdapter(dealListAdapter);
					EnableView(Deal);
				} else {
					EnableView(noDeal);
				}

				if (listCoupon != null && listCoupon.size() > 0) {
					DealListAdapter dealListAdapter = new DealListAdapter(this,
							R.id.CouponContentList, listCoupon);
					couponList.setAdapter(dealListAdapter);
					tabbingAllReceiver.SetDealListAdapter(dealListAdapter);
				}
			} else {
				if (listRateDeal != null && listRateDeal.size() > 0) {
					DealListAdapter dealListAdapter = new DealListAdapter(this,
							R.id.DealContentList, listRateDeal);
					dealList.setAdapter(dealListAdapter);
					tabbingAllReceiverDealRate.SetDealListAdapter(dealListAdapter);

					EnableView(Deal);
				} else {
					EnableView(noDeal);
				}

				if (listRateCoupon != null && listRateCoupon.size() > 0) {
					DealListAdapter dealListAdapter = new DealListAdapter(this,
							R.id.CouponContentList, listRateCoupon);
					couponList.setAdapter(dealListAdapter);
					tabbingAllReceiver.SetDealListAdapter(dealListAdapter);
				}

			}
		} else {

			if (SelectedButton == 0) {
				if (listCoupon != null && listCoupon.size() > 0) {

					DealListAdapter dealListAdapter = new DealListAdapter(this,
							R.id.CouponContentList, listCoupon);
					couponList.setAdapter(dealListAdapter);
					tabbingAllReceiver.SetDealListAdapter(dealListAdapter);
					EnableView(Coupon);
				} else {
					EnableView(noCoupon);

				}

				if (listDeal != null && listDeal.size() > 0) {
					DealListAdapter dealListAdapter = new DealListAdapter(this,
							R.id.DealContentList, listDeal);
					dealList.setAdapter(dealListAdapter);
					tabbingAllReceiverDealRate.SetDealListAdapter(dealListAdapter);
				}

			} else {

				if (listRateCoupon != null && listRateCoupon.size() > 0) {
					DealListAdapter dealListAdapter = new DealListAdapter(this,
							R.id.CouponContentList, listRateCoupon);
					couponList.setAdapter(dealListAdapter);
					tabbingAllReceiver.SetDealListAdapter(dealListAdapter);
					EnableView(Coupon);
				} else {
					EnableView(noCoupon);
				}

				if (listRateDeal != null && listRateDeal.size() > 0) {
					DealListAdapter dealListAdapter = new DealListAdapter(this,
							R.id.DealContentList, listRateDeal);
					dealList.setAdapter(dealListAdapter);
					tabbingAllReceiverDealRate.SetDealListAdapter(dealListAdapter);
				}

			}
		}

	}

	/**
	 * Category counterpart of FloorItemClicked: collapses the panel with categoryAnim so
	 * onAnimationEnd starts CategoryItem, stores "id#name" in btnCategory's tag and resets the
	 * floor button to all floors.
	 */
	public final void CategoryItemClicked(String categoryID, String categoryName) {

		// Only with that app type is the choice remembered for the refresh path in the tab content
		// factories.
		if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
			currentCategoryID = categoryID;
			currentCategoryName = categoryName;
		}
		ivAlpha.setClickable(true);
		ivRate.setClickable(true);
		NotifFilter a = new NotifFilter(layoutNotif, layoutNotif.getHeight(),
				0);
		a.setDuration(500);
		a.setCriteriaAnim(CriteriaAnim.categoryAnim);
		a.setCategoryID(categoryID);
		a.setBoolCloseNotif(true);
		layoutNotif.startAnimation(a);

		btnCategory.setText(categoryName);
		btnCategory.setTag(categoryID + "#" + categoryName);
		if (!btnFloor.getText().toString()
				.equals(getString(R.string.allfloors))) {
			btnFloor.setText(getString(R.string.allfloors));
		}
	}

	/**
	 * Wires the letter strip, the panel close button, the floor and category buttons and both sort
	 * icons; it also looks up btnFloor, btnCategory, ivAlpha and ivRate, so it must run before
	 * anything reads them.
	 */
	private void InitializationListener() {
		// setOnClickListener, even with null, marks the view clickable, so its onTouchEvent
		// consumes ACTION_DOWN and the strip keeps receiving the MOVE events the touch listener
		// below needs while a finger drags along it.
		layoutAlphabet.setOnClickListener(null);
		layoutAlphabet.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Lifting or cancelling the touch hides the big center letter; any other action,
				// down or move, shows it and jumps the list.
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					tvCenter.setVisibility(View.GONE);
					return false;
				} else {
					tvCenter.setVisibility(View.VISIBLE);
				}

				LinearLayout layout = (LinearLayout) v;
				// Finds the letter whose bounds contain the touch point; event coordinates are
				// relative to the strip, the same frame as the child bounds.
				for (int i = 0; i < layout.getChildCount(); i++) {
					View view = layout.getChildAt(i);
					Rect outRect = new Rect(view.getLeft(), view.getTop(),
							view.getRight(), view.getBottom());
					if (outRect.contains((int) event.getX(), (int) event.getY())) {

						if (!((TextView) view).getText().toString().equals("#")) {

							// Starting at 1 skips '#'. Example: touching "C" on the deals tab with
							// index {a: 0, c: 5} scrolls dealList to 5; a letter with no entry
							// leaves the list where it is.
							for (int j = 1; j < charA.length; j++) {
								int position = -1;
								if (CurrentTab == 0) {
									if (index.get(("" + charA[j]).toLowerCase()) != null)
										position = index.get(("" + charA[j])
												.toLowerCase());
								} else {
									if (indexCoupon.get(("" + charA[j])
											.toLowerCase()) != null)
										position = indexCoupon.get(("" + charA[j])
												.toLowerCase());
								}

								if (((TextView) view).getText().toString()
										.equals("" + charA[j])) {

									if (position != -1) {
										if (CurrentTab == 0) {
											dealList.setSelection(position);
										} else {
											couponList.setSelection(position);
										}
									}
									break;
								}
							}
						} else {
							// '#' jumps to the top whenever the current tab's index has any entry.
							if (CurrentTab == 0) {
								if (index != null && index.size() > 0) {
									dealList.setSelection(0);
								}

							} else {
								if (indexCoupon != null
										&& indexCoupon.size() > 0) {
									couponList.setSelection(0);
								}

							}
						}
						// The center overlay shows the touched view's tag, so every letter
						// TextView needs a tag in the layout.
						tvCenter.setText(view.getTag().toString());
						break;
					}
				}
				// Returning false lets the view's own touch handling run as well.
				return false;
			}
		});

		// Closes the panel without setting a criteria, so onAnimationEnd hides it without
		// filtering; SelectedButton returns to the remembered sort, the alpha icon is highlighted
		// and the letter strip shown.
		btnCloseNotif.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				NotifFilter a = new NotifFilter(layoutNotif,
						layoutNotif.getHeight(), 0);
				a.setDuration(500);
				a.setBoolCloseNotif(true);
				layoutNotif.startAnimation(a);

				SetBackgroundColor("alpha");
				SelectedButton = dealAndRate;
				layoutAlphabet.setVisibility(View.VISIBLE);
			}
		});

		btnFloor = (Button) findViewById(R.id.btnFloor);
		btnFloor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pressing the already active button does nothing; otherwise the panel opens
				// through ReloadData(false), and both sort icons are dimmed because "floor"
				// matches neither.
				if (SelectedButton != 2) {
					isRefresh = false;
					DoReloadData = true;
					SelectedButton = 2;
					layoutAlphabet.setVisibility(View.GONE);
					tvTitleNotif.setText("Floors");
					SetBackgroundColor("floor");
					ReloadData(false);
				}
			}
		});

		btnCategory = (Button) findViewById(R.id.btnCategory);
		btnCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the floor button, with mode 3 and the category list.
				if (SelectedButton != 3) {
					isRefresh = false;
					DoReloadData = true;
					SelectedButton = 3;
					layoutAlphabet.setVisibility(View.GONE);
					tvTitleNotif.setText(getString(R.string.categories));
					SetBackgroundColor("category");
					ReloadData(false);
				}
			}
		});

		ivAlpha = (ImageView) findViewById(R.id.alphaSortIv);
		ivAlpha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to alphabetical sort records 0 in dealAndRate and rebinds the current
				// tab from the working lists, which keep any floor or category filter.
				if (SelectedButton != 0) {
					isRefresh = false;
					DoReloadData = true;
					ivAlpha.setClickable(true);
					ivRate.setClickable(true);
					SelectedButton = 0;
					dealAndRate = 0;
					layoutAlphabet.setVisibility(View.VISIBLE);
					SetBackgroundColor("alpha");
					ReloadData(false);
				}
			}
		});

		ivRate = (ImageView) findViewById(R.id.rateSortIv);
		ivRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rate sort records 1 in dealAndRate; ReloadData's argument matters only in the
				// floor and category branches.
				if (SelectedButton != 1) {
					isRefresh = false;
					DoReloadData = true;
					SelectedButton = 1;
					dealAndRate = 1;
					layoutAlphabet.setVisibility(View.GONE);
					SetBackgroundColor("rate");
					ReloadData(true);
				}
			}
		});

	}

	/**
	 * Waits off the UI thread, checking every 500 ms, until the deals tab content factory sets
	 * hasAlreadyInit, then on the UI thread sizes the letter rows, dismisses the initialization
	 * dialog and, when GlobalParameter.HASLOAD_ALLDEAL is above 0, starts UpdateCategoryFloor.
	 */
	class SetAlphabet extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Loops until the flag is set; an interruption is logged and the wait continues.
			while (!hasAlreadyInit) {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					logger.error("TabbingAllDealActivity.java", e);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Skipped when the activity is finishing, so no views or dialogs are touched after it
			// closes.
			if (!isFinishing()) {
				ChangeHeightAlpha();

				if (progress.isShowing()) {
					progress.dismiss();
				}
				if (GlobalParameter.HASLOAD_ALLDEAL > 0) {
					AsynctaskUtils.executeAsyncTaskParallel(new UpdateCategoryFloor());
				}
			}
		}

	}

	/**
	 * Highlights the chosen sort icon with alpha 200 of 255 and dims the other to 100; "floor" and
	 * "category" match neither, so both are dimmed.
	 */
	private void SetBackgroundColor(String btnSelected) {

		if (btnSelected.equals("alpha")) {
			ivAlpha.setAlpha(200);
		} else {
			ivAlpha.setAlpha(100);
		}
		if (btnSelected.equals("rate"))
			ivRate.setAlpha(200);
		else {
			ivRate.setAlpha(100);
		}
	}

	private boolean isFilterLayoutShow() {
		// True only for VISIBLE; INVISIBLE and GONE both count as closed.
		return layoutNotif.getVisibility() == View.VISIBLE ? true : false;
	}

	private void ChangeHeightAlpha() {

		layoutAlphabet.measure(0, 0);

		// Splits the strip's bottom edge coordinate evenly over the 27 labels: a bottom of 810 px
		// gives 30 px per row, and integer division drops any remainder.
		int rowHeight = layoutAlphabet.getBottom() / charA.length;
		// Same order and count as charA, from '#' to 'Z'.
		int[] alphaIds = { R.id.alldeail_kress, R.id.alldeail_a, R.id.alldeail_b,
				R.id.alldeail_c, R.id.alldeail_d, R.id.alldeail_e, R.id.alldeail_f,
				R.id.alldeail_g, R.id.alldeail_h, R.id.alldeail_i, R.id.alldeail_j,
				R.id.alldeail_k, R.id.alldeail_l, R.id.alldeail_m, R.id.alldeail_n,
				R.id.alldeail_o, R.id.alldeail_p, R.id.alldeail_q, R.id.alldeail_r,
				R.id.alldeail_s, R.id.alldeail_t, R.id.alldeail_u, R.id.alldeail_v,
				R.id.alldeail_w, R.id.alldeail_x, R.id.alldeail_y, R.id.alldeail_z };
		for (int i = 0; i < alphaIds.length; i++) {

			TextView tv = ((TextView) findViewById(alphaIds[i]));
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) tv
					.getLayoutParams();
			layoutParam.height = rowHeight;
			// Padding is set to 0 so the whole row height goes to the label.
			tv.setPadding(0, 0, 0, 0);
			tv.setLayoutParams(layoutParam);

		}

	}

	/**
	 * Fetches updated deal data from the server when a connection is available, and refreshes the
	 * category list, plus the floor list unless Config.APP_TYPE equals the literal, in the local
	 * repositories and in DataCache. Any exception is logged and ends the task.
	 */
	class UpdateCategoryFloor extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (InternetConnection.checkInternetConnectionOn()) {
					// The request body carries AppProfile.FETCHTIME; the response is parsed by
					// DealListHandler.
					String xmlFile = XMLPost
							.post(Config.URL_ROOT + Constants.URL_ALL_DEAL,
									XMLRequest.updatedAllDeals(AppProfile.FETCHTIME));
					DealListHandler handler = new DealListHandler();
					DataParser.parse(handler, xmlFile);

					listCategory = handler.getCategoryList();
					CategoryRepository categoryRepo = new CategoryRepository(
							TabbingAllDealActivity.this);
					// Categories are written to the repository and read back from it into the
					// cache, so the cache holds what the repository returns rather than the parsed
					// list itself.
					categoryRepo.AddAllCategory(listCategory);
					manager.setAllCategoryList(categoryRepo.getAllCategory());

					if (!"InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
						listFloor = handler.getFloorList();
						FloorRepository floorRepo = new FloorRepository(
								TabbingAllDealActivity.this);
						floorRepo.AddAllFloor(listFloor);
						manager.setAllFloorList(floorRepo.getAllFloor());
						listFloor = manager.getAllFloorList();
					}
					// The fields are pointed at the cache's lists; ReloadData(false) copies from
					// the cache again when the panel opens.
					listCategory = manager.getAllCategoryList();

				}

			} catch (Exception e) {
				logger.error("Update Category", e);
			}
			return null;
		}

	}

	/**
	 * Builds both tabs after pulling the cached lists into the working fields, which drops any
	 * filter still applied. Both tab specs return the same layoutRoot, so one set of ListViews
	 * serves both tabs and what shows depends on CurrentTab, the bound adapters and EnableView.
	 */
	private void setTab(Bundle savedInstanceState) {
		logger.info("TABBING ALL DETAIL : setTab starts");
		manager = DataCache.getInstance();
		listDeal = manager.getAllDealList();
		listCoupon = manager.getAllCouponList();
		listRateDeal = manager.getAllDealRateList();
		listRateCoupon = manager.getAllCouponRateList();
		listCategory = manager.getAllCategoryList();
		listFloor = manager.getAllFloorList();

		tspecDeal = tabsAll.newTabSpec("Deals");

		// The deals tab label comes from a string resource for that app type and is the literal
		// "Deals" otherwise.
		if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
			tspecDeal.setIndicator(TabHelper.createTabView(this, getString(R.string.deals_shop)));
		} else {
			tspecDeal.setIndicator(TabHelper.createTabView(this, "Deals"));
		}

		// TabHost creates the tab content when it is first needed, before the change listener
		// fires; the factory reloads and then clears DoReloadData so that listener call does not
		// reload a second time.
		tspecDeal.setContent(new TabHost.TabContentFactory() {

			public View createTabContent(String tag) {

				if (SelectedButton == 0) {
					// Alphabetical mode builds the deal index here as well, ahead of ReloadData,
					// which also rebuilds it for the deals tab.
					addDealIndex(listDeal);
					ReloadData(true);
					DoReloadData = false;
				} else if (SelectedButton == 1) {
					ReloadData(true);
					DoReloadData = false;
				} else if (SelectedButton == 2) {
					ReloadData(true);
					DoReloadData = false;
				} else if (SelectedButton == 3) {
					ReloadData(true);
					DoReloadData = false;
				}

				// Unblocks SetAlphabet.
				hasAlreadyInit = true;

				if (!"InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
					if (!currentCategoryID.equals("-1") && CurrentTab == 0) {
						if (isRefresh) {
							CategoryItemClicked(currentCategoryID,
									currentCategoryName);
						}
					}
				}

				// Both tabs hand back this same view.
				return layoutRoot;
			}

		});
		tabsAll.addTab(tspecDeal);

		tspecCoupon = tabsAll.newTabSpec(getString(R.string.coupons));
		tspecCoupon.setIndicator(TabHelper.createTabView(this,
				getString(R.string.coupons)));
		tspecCoupon.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				if (SelectedButton == 0) {
					ReloadData(true);
					DoReloadData = false;
				} else if (SelectedButton == 1) {
					// Rate mode hides the letter strip; ReloadData hides it too in that mode.
					layoutAlphabet.setVisibility(View.GONE);
					ReloadData(true);
					DoReloadData = false;
				} else if (SelectedButton == 2) {
					ReloadData(true);
					DoReloadData = false;
				} else if (SelectedButton == 3) {
					ReloadData(true);
					DoReloadData = false;
				}

				if (!"InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
					if (!currentCategoryID.equals("-1")) {
						if (isRefresh) {
							CategoryItemClicked(currentCategoryID,
									currentCategoryName);
						}
					}
				}

				return layoutRoot;
			}
		});
		tabsAll.addTab(tspecCoupon);

		logger.debug("currentTab: " + CurrentTab);
		// Restores the tab last shown; the change listener is attached only afterwards, so this
		// selection does not run onTabChanged.
		tabsAll.setCurrentTab(CurrentTab);
		setTabColor();
		tabsAll.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				logger.debug("alpha currentTab: " + CurrentTab);
				// The logged value is the previous tab; CurrentTab is updated before any reload so
				// ReloadData and EnableView act on the new tab.
				CurrentTab = tabsAll.getCurrentTab();

				// Normal case: reload the newly shown tab. False means a content factory has just
				// reloaded.
				if (DoReloadData) {
					ReloadData(true);
				} else {
					// After a refresh the factories already bound data; this only restores
					// visibility for the current mode and re-arms DoReloadData, without building
					// new adapters.
					if (isRefresh) {
						isRefresh = false;
						DoReloadData = true;
						if (SelectedButton == 0) {
							layoutAlphabet.setVisibility(View.VISIBLE);
							if (tabsAll.getCurrentTab() == 0) {
								if (listDeal != null && listDeal.size() > 0) {
									EnableView(Deal);
								} else {
									EnableView(noDeal);
								}
							} else {
								if (listCoupon != null && listCoupon.size() > 0) {
									EnableView(Coupon);
								} else {
									EnableView(noCoupon);
								}

							}
						} else if (SelectedButton == 1) {
							layoutAlphabet.setVisibility(View.GONE);
							if (tabsAll.getCurrentTab() == 0) {

								if (listRateDeal != null && listRateDeal.size() > 0) {
									EnableView(Deal);
								} else {
									EnableView(noDeal);
								}

							} else {
								if (listRateCoupon != null
										&& listRateCoupon.size() > 0) {
									EnableView(Coupon);
								} else {
									EnableView(noCoupon);
								}
							}
						} else if (SelectedButton == 2) {

							// Floor mode shows the floor list on either tab, or its empty text
							// when there are no floors.
							layoutAlphabet.setVisibility(View.GONE);
							if (tabsAll.getCurrentTab() == 0) {

								if (listFloor != null && listFloor.size() > 0) {
									EnableView(Floor);
								} else {
									EnableView(noFloor);
								}

							} else {
								if (listFloor != null && listFloor.size() > 0) {
									EnableView(Floor);
								} else {
									EnableView(noFloor);
								}
							}
						} else if (SelectedButton == 3) {
							layoutAlphabet.setVisibility(View.GONE);
							if (tabsAll.getCurrentTab() == 0) {

								if (listCategory != null && listCategory.size() > 0) {
									EnableView(Category);
								} else {
									EnableView(noCategory);
								}

							} else {
								if (listCategory != null && listCategory.size() > 0) {
									EnableView(Category);
								} else {
									EnableView(noCategory);
								}
							}
						}
					} else {
						// Re-armed so the next tab switch reloads.
						DoReloadData = true;

					}
				}
			}

		});

	}

	private void setTabColor() {
		// Gives each tab indicator the tab bar background drawable; it runs after the tabs are
		// added, since the widget has no children before that.
		for (int i = 0; i < tabsAll.getTabWidget().getChildCount(); i++) {
			tabsAll.getTabWidget()
					.getChildAt(i)
					.setBackgroundDrawable(
							getResources().getDrawable(
									R.drawable.tabbar_background));
		}
	}

	/**
	 * Shallow copy of the cached floors, so ReloadData can insert the all-floors entry at index 0
	 * without changing DataCache's list; null when the cache has no floor list.
	 */
	private ArrayList<Floor> CopyArrFloor() {
		ArrayList<Floor> arrFloor = new ArrayList<Floor>();
		if (manager.getAllFloorList() == null) {
			arrFloor = null;
		} else {

			for (int i = 0; i < manager.getAllFloorList().size(); i++) {
				arrFloor.add(manager.getAllFloorList().get(i));
			}
		}

		return arrFloor;

	}

	/**
	 * Same for categories; a null result makes ReloadData show the no-internet alert.
	 */
	private ArrayList<Category> CopyArrCategory() {
		ArrayList<Category> arrCategory = new ArrayList<Category>();
		if (manager.getAllCategoryList() == null) {
			arrCategory = null;
		} else {
			for (int i = 0; i < manager.getAllCategoryList().size(); i++) {
				arrCategory.add(manager.getAllCategoryList().get(i));
			}
		}
		return arrCategory;
	}

	/**
	 * Shows exactly the one of the eight lists and empty texts whose key equals type and hides the
	 * other seven; a string matching no key hides all eight.
	 */
	private void EnableView(String type) {
		if (type.equals(Deal)) {
			dealList.setVisibility(View.VISIBLE);
		} else {
			dealList.setVisibility(View.GONE);
		}

		if (type.equals(Coupon)) {
			couponList.setVisibility(View.VISIBLE);
		} else {
			couponList.setVisibility(View.GONE);
		}

		if (type.equals(Floor)) {
			floorList.setVisibility(View.VISIBLE);
		} else {
			floorList.setVisibility(View.GONE);
		}

		if (type.equals(Category)) {
			categoryList.setVisibility(View.VISIBLE);
		} else {
			categoryList.setVisibility(View.GONE);
		}

		if (type.equals(noDeal)) {
			noDealText.setVisibility(View.VISIBLE);
		} else {
			noDealText.setVisibility(View.GONE);
		}

		if (type.equals(noCoupon)) {
			noCouponText.setVisibility(View.VISIBLE);
		} else {
			noCouponText.setVisibility(View.GONE);
		}

		if (type.equals(noCategory)) {
			noCategoryText.setVisibility(View.VISIBLE);
		} else {
			noCategoryText.setVisibility(View.GONE);
		}

		if (type.equals(noFloor)) {
			noFloorText.setVisibility(View.VISIBLE);
		} else {
			noFloorText.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebinds the screen for SelectedButton. Sort modes bind the current tab's working list and
	 * close the filter panel. In floor and category modes, reloadFromTab true re-applies the
	 * filter stored in the button tag, and false opens the panel to pick one.
	 */
	private void ReloadData(boolean reloadFromTab) {

		if (SelectedButton == 0) // Alpha Sort
		{
			// Hiding layoutScreenTab and zeroing the panel height closes any open panel at once,
			// without animation.
			layoutAlphabet.setVisibility(View.VISIBLE);
			layoutScreenTab.setVisibility(View.GONE);
			layoutNotif.setVisibility(View.GONE);
			NotifFilter a = new NotifFilter(layoutNotif, 0, 0);
			a.SetToHeightZero();

			if (tabsAll.getCurrentTab() == 0) {
				if (listDeal != null && listDeal.size() > 0) {
					// Both app types bind the same kind of adapter.
					if("InphoMall".equalsIgnoreCase(Config.APP_TYPE)){					
					DealListAdapter dealAdapter = new DealListAdapter(this,
							R.id.DealContentList, listDeal);
					dealList.setAdapter(dealAdapter);
					// In alphabetical mode both tabs register their adapter with
					// tabbingAllReceiver.
					tabbingAllReceiver.SetDealListAdapter(dealAdapter);
					}else{
						DealListAdapter dealListAdapter = new DealListAdapter(this,
								R.id.DealContentList, listDeal);
						dealList.setAdapter(dealListAdapter);
						tabbingAllReceiver.SetDealListAdapter(dealListAdapter);
					}
					EnableView(Deal);
				} else {
					EnableView(noDeal);
				}
				// The index is rebuilt even for an empty or null list, which leaves it cleared so
				// the letter strip moves nothing.
				addDealIndex(listDeal);
			} else {
				if (listCoupon != null && listCoupon.size() > 0) {
					DealListAdapter couponAdapter = new DealListAdapter(this,
							R.id.CouponContentList, listCoupon);
					couponList.setAdapter(couponAdapter);
					tabbingAllReceiver.SetDealListAdapter(couponAdapter);
					EnableView(Coupon);
				} else {
					EnableView(noCoupon);
				}
				addCouponIndex(listCoupon);
			}

		} else if (SelectedButton == 1) // Rate
		{
			// Rate mode has no letter strip; both tabs register their adapter with
			// tabbingAllReceiverDealRate.
			layoutAlphabet.setVisibility(View.GONE);
			layoutScreenTab.setVisibility(View.GONE);
			layoutNotif.setVisibility(View.GONE);
			NotifFilter a = new NotifFilter(layoutNotif, 0, 0);
			a.SetToHeightZero();

			if (tabsAll.getCurrentTab() == 0) {
				if (listRateDeal != null && listRateDeal.size() > 0) {
					DealListAdapter dealListAdapter = new DealListAdapter(this,
							R.id.DealContentList, listRateDeal);
					dealList.setAdapter(dealListAdapter);
					tabbingAllReceiverDealRate.SetDealListAdapter(dealListAdapter);

					EnableView(Deal);
				} else {
					EnableView(noDeal);
				}
			} else {
				if (listRateCoupon != null && listRateCoupon.size() > 0) {
					DealListAdapter couponAdapter = new DealListAdapter(this,
							R.id.CouponContentList, listRateCoupon);
					couponList.setAdapter(couponAdapter);
					tabbingAllReceiverDealRate.SetDealListAdapter(couponAdapter);

					EnableView(Coupon);
				} else {
					EnableView(noCoupon);
				}

			}
		} else if (SelectedButton == 2) // Floor
		{

			// Re-applies the stored floor: tag "4#Level 2" gives FloorItemClicked(4, "Level 2");
			// with no tag the id is -1, which restores all lists.
			if (reloadFromTab) {
				String floorID = "-1";
				String floorName = getString(R.string.all_floors);
				if (btnFloor.getTag() != null) {
					String strFloor[] = btnFloor.getTag().toString()
							.split("#");
					floorID = strFloor[0];
					floorName = strFloor[1];
				}
				FloorItemClicked(Integer.valueOf(floorID), floorName);
			} else {
				// An open panel is first snapped to height 0 so the opening animation starts from
				// closed.
				if (isFilterLayoutShow()) {
					NotifFilter a = new NotifFilter(layoutNotif, 0, 0);
					a.SetToHeightZero();
				}
				layoutAlphabet.setVisibility(View.GONE);
				layoutNotif.setVisibility(View.VISIBLE);
				layoutScreenTab.setVisibility(View.VISIBLE);

				listFloor = CopyArrFloor();
				if (listFloor == null) {
					listFloor = new ArrayList<Floor>();
				}

				// Entry with id -1 at the top of the list; choosing it clears the floor filter.
				Floor floor = new Floor();
				floor.setFloorId(-1);
				floor.setFloorName(getString(R.string.allfloors));
				listFloor.add(0, floor);

				listNotif.setAdapter(new SimpleAdapter(this,
						R.id.all_deal_notif_list, Floor.class.getName(),
						listFloor));

				// Opens the panel from 0 to heightLayoutNotif over 500 ms; without the close flag
				// its end starts no task and hides nothing.
				NotifFilter a = new NotifFilter(layoutNotif, 0, heightLayoutNotif);
				a.setDuration(500);
				layoutNotif.startAnimation(a);

			}
		} else if (SelectedButton == 3) // Category
		{
			// Same re-apply path as floors, with the tag of btnCategory and CategoryItemClicked.
			if (reloadFromTab) {
				String categoryID = "-1";
				String categoryName = getString(R.string.allcategories);
				if (btnCategory.getTag() != null) {
					String strCategory[] = btnCategory.getTag().toString()
							.split("#");
					categoryID = strCategory[0];
					categoryName = strCategory[1];
				}

				CategoryItemClicked(categoryID, categoryName);

			} else {
				if (isFilterLayoutShow()) {
					NotifFilter a = new NotifFilter(layoutNotif, 0, 0);
					a.SetToHeightZero();
				}

				listCategory = CopyArrCategory();
				// Categories come only from the cache; when there is no list, the mode falls back
				// to 0 and a no-internet alert is shown whose button just closes it.
				if (listCategory != null) {
					layoutAlphabet.setVisibility(View.GONE);

					layoutNotif.setVisibility(View.VISIBLE);
					layoutScreenTab.setVisibility(View.VISIBLE);

					Category category = new Category();
					category.setCategoryId("-1");
					category.setCategoryName(getString(R.string.allcategories));
					listCategory.add(0, category);

					listNotif.setAdapter(new SimpleAdapter(this,
							R.id.all_deal_notif_list, listCategory, Category.class
									.getName()));
					NotifFilter a = new NotifFilter(layoutNotif, 0, heightLayoutNotif);
					a.setDuration(500);
					layoutNotif.startAnimation(a);
				} else {
					SelectedButton = 0;

					AlertDialogUtils
							.getInstance()
							.showAlert(
									this,
									R.string.no_internet_title,
									getString(R.string.no_internet_msg),
									android.R.drawable.ic_dialog_alert,
									"Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {}
									});
				}
			}
		}

	}

	private void SetWidthTab() {
		// Sets the TabHost width to the display width in pixels; the cast requires the TabHost's
		// parent to be a LinearLayout.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		LinearLayout.LayoutParams paramAlpha = (LinearLayout.LayoutParams) tabsAll
				.getLayoutParams();
		paramAlpha.width = display.getWidth();
		tabsAll.setLayoutParams(paramAlpha);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Handles a refresh flagged by CommonMenu.REFRESH_VALUE: rebuilds both tabs from the cache
		// and keeps the floor or category filter the buttons still show. The flag is cleared at
		// the end either way, so only an intent that arrives while it is 1 rebuilds.
		super.onNewIntent(intent);

		if (CommonMenu.REFRESH_VALUE == 1) {
			// A no-op listener replaces the real one so that selecting tab 0 and clearing the tabs
			// does not run ReloadData on views about to be rebuilt.
			tabsAll.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
				}
			});
			tabsAll.setCurrentTab(0);
			tabsAll.clearAllTabs();

			// Lets the content factories and the next onTabChanged take the refresh path.
			isRefresh = true;

			// A category shown on its button wins over a floor; with neither, SelectedButton keeps
			// its current value.
			if (!btnCategory.getText().toString()
					.equalsIgnoreCase(getString(R.string.allcategories))) {
				SelectedButton = 3;
			} else if (!btnFloor.getText().toString()
					.equalsIgnoreCase(getString(R.string.allfloors))) {
				SelectedButton = 2;
			}

			if (SelectedButton == 0) {
				SetBackgroundColor("alpha");
			} else if (SelectedButton == 1) {
				SetBackgroundColor("rate");
			} else if (SelectedButton == 2) {
				SetBackgroundColor("floor");
			} else if (SelectedButton == 3) {
				SetBackgroundColor("category");
			}

			setTab(intent.getExtras());
		}
		// With that app type, categories are fetched again after each new intent once all deals
		// have loaded.
		if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE) && GlobalParameter.HASLOAD_ALLDEAL > 0) {
			AsynctaskUtils.executeAsyncTaskParallel(new UpdateCategoryFloor());
		}
		CommonMenu.REFRESH_VALUE = 0;
	}

	/**
	 * Runs UI-thread setup around an empty background step; onPreExecute must come first because
	 * it creates tabsAll and the receivers that setTab and ReloadData use.
	 */
	class InitializationData extends ProgressAsyncTask<Void, Void, Void> {
		Bundle savedInstanceState;

		public InitializationData(Context ctx, Bundle SavedInstanceState) {
			super(ctx);
			savedInstanceState = SavedInstanceState;
			// One dialog for the task and the activity: SetAlphabet dismisses it.
			TabbingAllDealActivity.this.progress = progress = new ProgressDialog(ctx);
		}

		@Override
		protected void onPreExecute() {
			progress.setTitle(getString(R.string.please_wait));
			progress.setMessage("Initialization Data ...");
			progress.setIcon(android.R.drawable.ic_dialog_info);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
			// Listeners are wired before setTab, since the tab content factories call code that
			// reads the buttons and sort icons InitializationListener looks up.
			InitializationListener();

			// TabHost.setup with a LocalActivityManager must be called before setTab adds tabs;
			// dispatchCreate passes the saved state on to the manager.
			LocalActivityManager mLocalActivityManager = new LocalActivityManager(
					TabbingAllDealActivity.this, false);
			tabsAll = (TabHost) findViewById(R.id.tabhostAll);
			mLocalActivityManager.dispatchCreate(savedInstanceState);
			tabsAll.setup(mLocalActivityManager);

			// Registered here and unregistered in onDestroy.
			tabbingAllReceiver = new CouponReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(getResources()
					.getString(R.string.receiverCoupon));
			registerReceiver(tabbingAllReceiver, intentFilter);

			tabbingAllReceiverDealRate = new CouponReceiver();
			IntentFilter intentFilterDealRate = new IntentFilter();
			intentFilterDealRate.addAction(getResources().getString(R.string.receiverRate));
			registerReceiver(tabbingAllReceiverDealRate, intentFilterDealRate);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The tabs are built only now, after the dialog is showing and the TabHost is set up;
			// SetAlphabet then waits for the first tab content.
			if (!isFinishing()) {
				layoutAlphabet.setVisibility(View.VISIBLE);
				SetBackgroundColor("alpha");
				setTab(savedInstanceState);
				SetWidthTab();
				AsynctaskUtils.executeAsyncTaskParallel(new SetAlphabet());
			}
		}
	}

	/**
	 * Animates a view's height between two pixel values to slide the filter panel open or closed;
	 * built with the close flag, it also starts the floor or category filter once the animation
	 * ends.
	 */
	class NotifFilter extends Animation implements
			android.view.animation.Animation.AnimationListener {
		private float mToHeight;
		private float mFromHeight;
		private int floorID;
		private String categoryID;
		private View mView;
		private boolean boolCloseNotif = false;
		private CriteriaAnim criteriaAnim = CriteriaAnim.nothingAnim;

		public NotifFilter(View v, float fromHeight, float toHeight) {
			mToHeight = toHeight;
			mFromHeight = fromHeight;
			mView = v;
			setAnimationListener(this);
		}

		public void setBoolCloseNotif(boolean closeNotif) {
			boolCloseNotif = closeNotif;
		}

		public void setCriteriaAnim(CriteriaAnim criteriaAnim) {
			this.criteriaAnim = criteriaAnim;
		}

		public void setFloorID(int floorID) {
			this.floorID = floorID;
		}

		public void setCategoryID(String categoryID) {
			this.categoryID = categoryID;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear blend: from 500 to 0 at interpolatedTime 0.4 gives 500 - 0.4 * 500 = 300 px.
			float height = (mToHeight - mFromHeight) * interpolatedTime
					+ mFromHeight;
			ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
			layoutParams.height = (int) height;
			// requestLayout makes the changed height take effect on the next layout pass.
			mView.requestLayout();
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// nothingAnim, the default, starts no task, so the close button only hides the panel.
			if (boolCloseNotif) {
				if (criteriaAnim == CriteriaAnim.floorAnim) {
					AsynctaskUtils.executeAsyncTaskParallel(new FloorItem(
							TabbingAllDealActivity.this, floorID));
				} else if (criteriaAnim == CriteriaAnim.categoryAnim) {
					AsynctaskUtils.executeAsyncTaskParallel(new CategoryItem(
							TabbingAllDealActivity.this,categoryID));
				}
				// Panel and overlay are hidden right after the task is started; the task's
				// filtering runs later in its onPostExecute.
				layoutScreenTab.setVisibility(View.GONE);
				layoutNotif.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		/**
		 * Sets height 0 at once through setLayoutParams, closing the panel without animation.
		 */
		protected void SetToHeightZero() {
			ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
			layoutParams.height = 0;
			mView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Applies a floor filter: the dialog shows in onPreExecute, the background step is empty, and
	 * onPostExecute filters deals and coupons, restores the remembered sort and rebinds through
	 * setListView.
	 */
	class FloorItem extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressFloor;
		int floorID;

		public FloorItem(Context context,int floorID) {
			progressFloor = new ProgressDialog(context);
			this.floorID = floorID;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (!isFinishing()) {
				RefreshListDealFloor(floorID);
				RefreshListCouponFloor(floorID);

				// Leaves floor mode (2) for the sort mode recorded before the panel opened, so
				// setListView picks the alphabetical or rate lists.
				SelectedButton = dealAndRate;

				setListView();

				if (SelectedButton == 0) {
					SetBackgroundColor("alpha");
					layoutAlphabet.setVisibility(View.VISIBLE);
				} else {
					SetBackgroundColor("rate");
					layoutAlphabet.setVisibility(View.GONE);
				}

				progressFloor.dismiss();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressFloor.setTitle(getString(R.string.please_wait));
			progressFloor.setMessage("Load Data ...");
			progressFloor.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressFloor.setIcon(android.R.drawable.ic_dialog_info);
			progressFloor.show();
		}
	}

	/**
	 * Category counterpart of FloorItem; its onPostExecute binds both lists by the same rules as
	 * setListView, written out inline.
	 */
	class CategoryItem extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressCategory;
		String categoryID;

		public CategoryItem(Context context, String categoryID) {
			progressCategory = new ProgressDialog(context);
			this.categoryID = categoryID;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressCategory.setTitle(getString(R.string.please_wait));
			progressCategory.setMessage("Load Data ...");
			progressCategory.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressCategory.setIcon(android.R.drawable.ic_dialog_info);
			progressCategory.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isFinishing()) {
				RefreshListDealCategory(categoryID);
				RefreshListCouponCategory(categoryID);
				// Leaves category mode (3) for the remembered sort.
				SelectedButton = dealAndRate;
				if (CurrentTab == 0) {
					if (SelectedButton == 0) {
						if (listDeal != null && listDeal.size() > 0) {
							DealListAdapter dealListAdapter = new DealListAdapter(
									TabbingAllDealActivity.this, R.id.DealContentList,
									listDeal);
							dealList.setAdapter(dealListAdapter);
							tabbingAllReceiverDealRate.SetDealListAdapter(dealListAdapter);

							EnableView(Deal);
						} else {
							EnableView(noDeal);
						}

						if (listCoupon != null && listCoupon.size() > 0) {
							DealListAdapter dealListAdapter = new DealListAdapter(
									TabbingAllDealActivity.this,
									R.id.CouponContentList, listCoupon);
							couponList.setAdapter(dealListAdapter);
							tabbingAllReceiver.SetDealListAdapter(dealListAdapter);
						}
					} else {
						if (listRateDeal != null && listRateDeal.size() > 0) {
							DealListAdapter dealListAdapter = new DealListAdapter(
									TabbingAllDealActivity.this, R.id.DealContentList,
									listRateDeal);
							dealList.setAdapter(dealListAdapter);
							tabbingAllReceiverDealRate.SetDealListAdapter(dealListAdapter);

							EnableView(Deal);
						} else {
							EnableView(noDeal);
						}

						if (listRateCoupon != null && listRateCoupon.size() > 0) {
							DealListAdapter dealListAdapter = new DealListAdapter(
									TabbingAllDealActivity.this,
									R.id.CouponContentList, listRateCoupon);
							couponList.setAdapter(dealListAdapter);
							tabbingAllReceiver.SetDealListAdapter(dealListAdapter);
						}

					}
				} else {
					if (SelectedButton == 0) {
						if (listCoupon != null && listCoupon.size() > 0) {

							DealListAdapter dealListAdapter = new DealListAdapter(
									TabbingAllDealActivity.this,
									R.id.CouponContentList, listCoupon);
							couponList.setAdapter(dealListAdapter);
							tabbingAllReceiver.SetDealListAdapter(dealListAdapter);
							EnableView(Coupon);
						} else {
							EnableView(noCoupon);
						}

						if (listDeal != null && listDeal.size() > 0) {
							DealListAdapter dealListAdapter = new DealListAdapter(
									TabbingAllDealActivity.this, R.id.DealContentList,
									listDeal);
							dealList.setAdapter(dealListAdapter);
							tabbingAllReceiverDealRate.SetDealListAdapter(dealListAdapter);
						}

					} else {
						if (listRateCoupon != null && listRateCoupon.size() > 0) {
							DealListAdapter dealListAdapter = new DealListAdapter(
									TabbingAllDealActivity.this,
									R.id.CouponContentList, listRateCoupon);
							couponList.setAdapter(dealListAdapter);
							tabbingAllReceiver.SetDealListAdapter(dealListAdapter);

							EnableView(Coupon);
						} else {
							EnableView(noCoupon);
						}

						if (listRateDeal != null && listRateDeal.size() > 0) {
							DealListAdapter dealListAdapter = new DealListAdapter(
									TabbingAllDealActivity.this, R.id.DealContentList,
									listRateDeal);
							dealList.setAdapter(dealListAdapter);
							tabbingAllReceiverDealRate.SetDealListAdapter(dealListAdapter);

						}

					}
				}

				if (SelectedButton == 0) {
					SetBackgroundColor("alpha");
					layoutAlphabet.setVisibility(View.VISIBLE);
				} else {
					SetBackgroundColor("rate");
					layoutAlphabet.setVisibility(View.GONE);
				}

				progressCategory.dismiss();
			}
		}

	}

	/**
	 * Picks which filter task NotifFilter starts when a closing animation ends.
	 */
	public enum CriteriaAnim {
		floorAnim, categoryAnim, nothingAnim;
	}

	/**
	 * Clears and rebuilds index: for each lowercase first letter of a merchant name, the position
	 * of the first deal with it. Example: merchants Apple, avis, Bose give {a: 0, b: 2}. A null
	 * list leaves the index empty.
	 */
	private void addDealIndex(List<Deal> dealList) {
		index.clear();
		for (int i = 0; (dealList != null) && (i < dealList.size()); i++) {
			if (index.get(dealList.get(i).getMerchantname()
					.substring(0, 1).toLowerCase()) == null)
				index.put(dealList.get(i).getMerchantname()
						.substring(0, 1).toLowerCase(), i);
		}
	}

	/**
	 * Same as addDealIndex, for coupons into indexCoupon.
	 */
	private void addCouponIndex(List<Deal> dealList) {
		indexCoupon.clear();
		for (int i = 0; (dealList != null) && (i < dealList.size()); i++) {
			if (indexCoupon.get(dealList.get(i).getMerchantname()
					.substring(0, 1).toLowerCase()) == null)
				indexCoupon.put(dealList.get(i).getMerchantname()
						.substring(0, 1).toLowerCase(), i);
		}

	}

	/**
	 * Orders deals by rate, highest first, comparing the rates as decimal strings: rates 5 and 3
	 * give "3".compareTo("5") < 0, so 5 comes first.
	 */
	private static class DealSorting implements Comparator<Deal> {
		@Override
		public int compare(Deal o1, Deal o2) {
			return Integer.toString(o2.getRates()).compareTo(
					Integer.toString(o1.getRates()));
		}
	}

	// convert dp to pixel using the display density.
	private float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi / 160, the baseline density: 250 dp at 240 dpi gives 375 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}
}
