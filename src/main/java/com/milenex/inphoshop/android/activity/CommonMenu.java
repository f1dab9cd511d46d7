/*
 * Drives the shared bottom tab menu and the options menu for the activity passed to the
 * constructor. The constructor sizes each tab to one fifth of the screen width and picks one of
 * two tab sets based on Config.APP_TYPE. setBottomMenu then wires each tab's click listener and
 * highlights the active tab. Tab clicks and menu items either start activities directly or run
 * AsyncTasks that post XML to the server, parse the reply, store results in repositories and
 * DataCache, and then open a screen or show a service alert. Outcome flags are written on the
 * background thread and read in onPostExecute. Counters in GlobalParameter record what is already
 * loaded.
 */
package com.milenex.inphoshop.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.email.EmailActivity;
import com.milenex.inphoshop.android.activity.view.AboutActivity;
import com.milenex.inphoshop.android.activity.view.ChangePasswordActivity;
import com.milenex.inphoshop.android.activity.view.DebugModeActivity;
import com.milenex.inphoshop.android.activity.view.FavouritesActivity;
import com.milenex.inphoshop.android.activity.view.FeedbackActivity;
import com.milenex.inphoshop.android.activity.view.FloorInfoActivity;
import com.milenex.inphoshop.android.activity.view.FloorListActivity;
import com.milenex.inphoshop.android.activity.view.HomeScreenActivity;
import com.milenex.inphoshop.android.activity.view.InboxActivity;
import com.milenex.inphoshop.android.activity.view.LoyaltyActivity;
import com.milenex.inphoshop.android.activity.view.MallInfoActivity;
import com.milenex.inphoshop.android.activity.view.MapOutletActivity;
import com.milenex.inphoshop.android.activity.view.MerchantActivity;
import com.milenex.inphoshop.android.activity.view.PubWebActivity;
import com.milenex.inphoshop.android.activity.view.ReviewsActivity;
import com.milenex.inphoshop.android.activity.view.SearchActivity;
import com.milenex.inphoshop.android.activity.view.SettingActivity;
import com.milenex.inphoshop.android.activity.view.TabbingAllDealActivity;
import com.milenex.inphoshop.android.activity.view.TabbingDealActivity;
import com.milenex.inphoshop.android.activity.view.TabbingNearByActivity;
import com.milenex.inphoshop.android.activity.view.TermsConditionsActivity;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Category;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.DealAccess;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.field.model.LocationData;
import com.milenex.inphoshop.android.field.model.Loyalty;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.layout.LinearLayout;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.DealListHandler;
import com.milenex.inphoshop.android.parser.GenericHandler;
import com.milenex.inphoshop.android.service.FloorPlanService;
import com.milenex.inphoshop.android.service.MallService;
import com.milenex.inphoshop.android.service.MerchantService;
import com.milenex.inphoshop.android.storage.AppProfileRepository;
import com.milenex.inphoshop.android.storage.CategoryRepository;
import com.milenex.inphoshop.android.storage.DealAccessRepository;
import com.milenex.inphoshop.android.storage.DealsRepository;
import com.milenex.inphoshop.android.storage.FavoritesRepository;
import com.milenex.inphoshop.android.storage.FloorRepository;
import com.milenex.inphoshop.android.storage.LoyaltyRepository;
import com.milenex.inphoshop.android.storage.MerchantRepository;
import com.milenex.inphoshop.android.storage.NewDealsRepository;
import com.milenex.inphoshop.android.storage.OutletMessageRepository;
import com.milenex.inphoshop.android.task.FloorListAsyncTask;
import com.milenex.inphoshop.android.task.MerchantListAsyntask;
import com.milenex.inphoshop.android.task.UpdatedVersionMallInfoAsyncTask;
import com.milenex.inphoshop.android.tools.GlobalParameter;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CouponReceiver;
import com.milenex.inphoshop.android.utils.DealBuilder;
import com.milenex.inphoshop.android.utils.DocumentXMLUtils;
import com.milenex.inphoshop.android.utils.FullAdsManager;
import com.milenex.inphoshop.android.utils.HolderLastPositionUtils;
import com.milenex.inphoshop.android.utils.HorizontalScrollView;
import com.milenex.inphoshop.android.utils.ImageUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.RequestUtils;
import com.milenex.inphoshop.android.utils.StringHelpers;
import com.milenex.inphoshop.android.utils.TemporaryUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implements the scroller's state listener so the left and right navigation arrows appear and
 * disappear as the tab strip reaches or leaves either end.
 */
public class CommonMenu implements HorizontalScrollView.IScrollStateListener {

	/**
	 * Looked up only for the "InphoMall" app type, so it stays null for the other type; its text
	 * and icon depend on whether a loyalty record is stored.
	 */
	private TextView textViewLoyalty;
	private ImageView imageViewLoyalty;
	private static final Logger logger = LoggerFactory
			.getLogger(CommonMenu.class);

	/**
	 * Timeout for one location attempt. It is replaced on each setCounterTimer call and cancelled
	 * by the listener when a fix arrives.
	 */
	CountDownTimer countDownTimer;
	/**
	 * Created by startCheckGPS and set to null by removeLocationListener, so code reading it after
	 * a fix must tolerate null.
	 */
	MyLocationListener locationListener;
	LocationManager locationManager;
	/**
	 * Host activity; views, intents, dialogs, broadcasts and repositories in this class are all
	 * reached through it.
	 */
	Activity _activity;
	/**
	 * Progress dialog assigned only in startCheckGPS; the timer and the location listener dismiss
	 * it, so both rely on startCheckGPS having run first.
	 */
	Dialog dialog;
	/**
	 * Outcome of the last server load: "00" before work starts and "01" after a failure. It starts
	 * empty, and the onPostExecute checks treat anything other than "01" as success.
	 */
	String refreshFlag = "";
	/**
	 * Outcome of getAllDeal as "00" or "01"; GetAllDealTask reads it instead of the task result,
	 * because getAllDeal swallows its own exceptions.
	 */
	String allDealFlag = "";
	/**
	 * Outcome of getAllFavorite as "00" or "01"; FavoriteDealsTask returns it and reads it back in
	 * onPostExecute.
	 */
	String favFlag = "";
	/**
	 * Screen that RefreshTask restarts after a successful refresh. It stays null until a branch
	 * sets it, and because it is an instance field it keeps its value across later refreshes from
	 * this menu.
	 */
	Class objectClass;
	/**
	 * Most recent fix. startCheckGPS resets it to null and actionNearby sets it from the
	 * listener's location.
	 */
	Location loc;

	/**
	 * Set to 1 by RefreshTask for the screens it refreshes; this class never sets it back to 0.
	 */
	public static int REFRESH_VALUE = 0;
	/**
	 * Set to 1 by getNearbyDeal once it has processed changed deal images.
	 */
	public static int REFRESH_VALUE_NEARBY = 0;
	/**
	 * Whether the selected tab lies in the left part of the strip; setBottomMenu updates it from
	 * the tab index, and some indices leave it unchanged.
	 */
	public static boolean left = true;

	/**
	 * Page name to the activities opened under that page. It is static, so every CommonMenu
	 * instance shares it; only TabAction.updateActivityQueue reads or changes it.
	 */
	private static Map<String, List<Activity>> activityStacks = new HashMap<String, List<Activity>>();

	/**
	 * Time of the latest nearby request, set both when the nearby tab is clicked and after a
	 * nearby fetch that processed image changes.
	 */
	public static Timestamp NEARBY_FETCH_TIME;

	/**
	 * Tab cell layouts, filled by SetWidthMenu; both app types need all of them present in the
	 * layout because each one is dereferenced there.
	 */
	private LinearLayout layoutHome;
	private LinearLayout layoutNearby;
	private LinearLayout layoutAbout;
	private LinearLayout layoutMerchant;
	private LinearLayout layoutLoyalty;
	private LinearLayout layoutFavorite;
	private LinearLayout layoutMall;
	private LinearLayout layoutList;
	private LinearLayout layoutSearch;
	private LinearLayout layoutFloor;
	private LinearLayout layoutInbox;
	private LinearLayout layoutSetting;

	/**
	 * Tabs in display order. setBottomMenu uses the index of the selected tab to decide the left
	 * flag, so reordering this array changes that result.
	 */
	private TabAction[] tabActions;
	private HorizontalScrollView horizontalScrollView;
	/**
	 * Right edge of the About tab, recorded when that tab is clicked.
	 */
	int width;

	/**
	 * The host layout must contain R.id.scroller and every tab layout id used by SetWidthMenu and
	 * setBottomMenu, since the lookups are cast and used without null checks.
	 */
	public CommonMenu(Activity activity) {
		this._activity = activity;

		horizontalScrollView = (HorizontalScrollView) activity
				.findViewById(R.id.scroller);
		horizontalScrollView.setScrollStateListener(this);

		// Widths are applied before the tab actions are built; setBottomMenu later attaches the
		// listeners.
		SetWidthMenu();

		// The "InphoMall" type gets 11 tabs (adding merchant, loyalty, floor plan and mall info);
		// the other type gets 8 tabs with Nearby at index 4 and no mall tabs.
		if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
			textViewLoyalty = (TextView) activity
					.findViewById(R.id.textLoyalty);
			imageViewLoyalty = (ImageView) activity
					.findViewById(R.id.loyaltyIcon);

			// The stored loyalty record selects the label and icon: with no record the tab reads
			// as a loyalty button, otherwise as a points button.
			LoyaltyRepository loyaltyRepository = new LoyaltyRepository(
					InphoshopApplication.getContext());
			loyaltyRepository.open();
			Loyalty loyalty = loyaltyRepository.getLoyalty();
			if (loyalty == null) {
				textViewLoyalty.setText(activity.getString(R.string.loyalty_btn));
				imageViewLoyalty
						.setImageResource(R.drawable.button_loyalty);
			} else {
				textViewLoyalty.setText(activity.getString(R.string.points_btn));
				imageViewLoyalty
						.setImageResource(R.drawable.button_points);
			}

			// Index 4 here is the loyalty tab, which setBottomMenu leaves out of the left/right
			// calculation; indices 0–4 count as left and 5–10 as right.
			tabActions = new TabAction[] {
					new TabAction(
							R.id.iconHome, HomeScreenActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									actionHome();
								}
							}, R.id.homeLayout),
					new TabAction(   //merchant 
							R.id.merchantIcon, MerchantActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									goToMerchant();
								}
							}, R.id.merchantLayout),
					new TabAction(   //favorite 
							R.id.iconFavorite, FavouritesActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									actionFavorites();
								}
							}, R.id.favLayout),
					new TabAction( 
							R.id.iconList, TabbingAllDealActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									actionAllDeal();
								}
							}, R.id.listLayout),
					new TabAction(  //loyalty 
							R.id.loyaltyIcon, LoyaltyActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									goToLoyalty();
								}
							}, R.id.loyaltyLayout),
					new TabAction(  //search
							R.id.iconSearch, SearchActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									actionSearch();
								}
							}, R.id.searchLayout),
					new TabAction(  //floor 
							R.id.iconFloorPlan, FloorListActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									actionFloorPlan();
								}
							}, R.id.floorPlanLayout),
					new TabAction(  //mall info 
							R.id.iconMallInfo, MallInfoActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									actionMallInfo();
								}
							}, R.id.mallInfoLayout),
					new TabAction(  //inbox
							R.id.iconInbox, InboxActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									actionInbox();
								}
							}, R.id.inboxLayoutMenu),
					new TabAction( 
							R.id.iconSetting, SettingActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									GoToSetting();
								}
							}, R.id.settingLayout),
					new TabAction(  //about 
							R.id.iconAbout, AboutActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gotoAbout();
								}
							}, R.id.aboutLayout), };
		} else {
			// Order matters for setBottomMenu: indices 0–2 set left to true, 5–7 set it to false,
			// and Search (3) and Nearby (4) leave it as it was.
			tabActions = new TabAction[] {
					new TabAction(
							R.id.iconHome, HomeScreenActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									actionHome();
								}
							}, R.id.homeLayout),
					new TabAction(
							R.id.iconFavorite, FavouritesActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									actionFavorites();
								}
							}, R.id.favLayout),
					new TabAction(
							R.id.iconList, TabbingAllDealActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									actionAllDeal();
								}
							}, R.id.listLayout),
					new TabAction(
							R.id.iconSearch, SearchActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									actionSearch();
								}
							}, R.id.searchLayout),
					new TabAction(
							R.id.iconNearby, TabbingNearByActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The analytics event is sent on its own thread, so the click
									// is not held up by the session calls.
									new Thread(new Runnable() {
										public void run() {
											logger.debug("Opening Nearby menu...");
											FlurryAgent.onStartSession(
													_activity,
													Config.FLURRY_API);
											FlurryAgent.onEvent("Nearby menu");
											FlurryAgent.onEndSession(_activity);
										}
									}).start();

									// The fetch time is recorded at click time, before any lookup,
									// whether or not a fetch follows.
									Timestamp fetchTime = new Timestamp(
											Calendar.getInstance()
													.getTimeInMillis());
									CommonMenu.NEARBY_FETCH_TIME = fetchTime;
									// Reads the latest stored access location, the record that
									// actionNearby writes after a live fix, so a recent position
									// can skip the GPS wait.
									DealAccessRepository dealRepo = new DealAccessRepository(
											InphoshopApplication.getContext());
									dealRepo.open();
									DealAccess lastDealAccess = dealRepo
											.getLatestDealAccessLocation();
									dealRepo.close();

									LocationData loc = null;
									if (lastDealAccess != null) {
										loc = getLocationFromXML(lastDealAccess
												.getDealaccess_content());
									}

									// With a cached location inside the freshness window, nearby
									// deals are fetched right away with those coordinates.
									// Otherwise, if a connection is available, a new location
									// request starts; with neither, this handler does nothing
									// further.
									if (loc != null
											&& isInNearbyThreshold(loc
													.getLastLogTime())) {
										AsynctaskUtils
												.executeAsyncTaskParallel(
														new GetNearbyDealTask(
																_activity),
														new Double[] {
																loc.getLatitude(),
																loc.getLongitude() });

										// Publishes the cached coordinates to GlobalParameter,
										// just as actionNearby does for live fixes.
										GlobalParameter.LATITUDE = loc
												.getLatitude();
										GlobalParameter.LONGTITUDE = loc
												.getLongitude();
									} else if (InternetConnection
											.checkInternetConnectionOn(
													_activity, 0)) {
										startCheckGPS();
									}
								}
							}, R.id.nearbyLayout),
					new TabAction(
							R.id.iconInbox, InboxActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									actionInbox();
								}
							}, R.id.inboxLayoutMenu),
					new TabAction(
							R.id.iconSetting, SettingActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									GoToSetting();
								}
							}, R.id.settingLayout),
					new TabAction(
							R.id.iconAbout, AboutActivity.class,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gotoAbout();
								}
							}, R.id.aboutLayout), };
		}

	}

	/**
	 * Returns true when the logged time is within twice Config.LOCATION_TRACKER_INTERVAL
	 * (milliseconds) of now, in either direction, and false on any parse error. Example: an
	 * interval of 300000 gives a limit of 600 s; a log 540 s old passes and one 700 s old fails.
	 */
	private boolean isInNearbyThreshold(String lastLog) {
		boolean status = true;
		try {
			Calendar timeLog = Calendar.getInstance();
			// The log string is parsed with DealBuilder.simpleDateFormat4, so that format's
			// pattern and zone decide which instant the string maps to.
			Date dateObj = DealBuilder.simpleDateFormat4.parse(lastLog);
			timeLog.setTime(dateObj);

			Calendar timeNow = Calendar.getInstance();
			// getTimeInMillis returns the same instant whatever zone the calendar carries, so the
			// comparison below is a difference of absolute instants.
			timeNow.setTimeZone(TimeZone.getTimeZone("UTC"));
			timeNow.setTime(new Date());

			long milliseconds1 = timeLog.getTimeInMillis();
			long milliseconds2 = timeNow.getTimeInMillis();

			// Math.abs lets a log time slightly in the future, for example from clock skew, still
			// count as fresh.
			long diff = Math.abs(milliseconds2 - milliseconds1);
			long diffSeconds = diff / 1000;

			// The limit is computed in whole seconds with integer division, so an interval that is
			// not a multiple of 500 ms is rounded down.
			if (diffSeconds <= ((2 * Config.LOCATION_TRACKER_INTERVAL) / 1000)) {
				status = true;
			} else {
				status = false;
			}

		} catch (Exception ex) {
			logger.error("Exception in parse Time", ex);

			status = false;
		}

		return status;
	}

	/**
	 * Expects a root element carrying latitude, longitude and logAt attributes. A parse error, a
	 * non-element first node or a non-numeric coordinate is logged and yields null, which the
	 * nearby click treats as having no cached location.
	 */
	private LocationData getLocationFromXML(String content) {
		LocationData loc = null;
		try {
			Document document = DocumentXMLUtils.getInstance().getDomElement(
					content);
			// The document's first child must be the element itself; a leading comment or
			// processing instruction fails the cast and ends in the catch.
			Node nNode = document.getFirstChild();
			Element eElement = (Element) nNode;
			String latitude = eElement.getAttribute("latitude");
			String longitude = eElement.getAttribute("longitude");
			String lastLog = eElement.getAttribute("logAt");
			loc = new LocationData(Double.parseDouble(latitude),
					Double.parseDouble(longitude), lastLog);
		} catch (Exception ex) {
			logger.error("Exception ", ex);
		}
		return loc;
	}

	/**
	 * Gives each tab cell one fifth of the display width, so five cells fill the screen and the
	 * rest scroll horizontally. Example: a 1080 px display gives 216 px per cell. The existing
	 * LayoutParams are edited in place, which takes effect on the next layout pass.
	 */
	@SuppressWarnings("deprecation")
	private void SetWidthMenu() {

		layoutHome = (LinearLayout) _activity.findViewById(R.id.homeLayout);
		layoutNearby = (LinearLayout) _activity.findViewById(R.id.nearbyLayout);
		layoutAbout = (LinearLayout) _activity.findViewById(R.id.aboutLayout);
		layoutMerchant = (LinearLayout) _activity
				.findViewById(R.id.merchantLayout);
		layoutLoyalty = (LinearLayout) _activity
				.findViewById(R.id.loyaltyLayout);
		layoutFavorite = (LinearLayout) _activity.findViewById(R.id.favLayout);
		layoutMall = (LinearLayout) _activity
				.findViewById(R.id.mallInfoLayout);
		layoutList = (LinearLayout) _activity.findViewById(R.id.listLayout);
		layoutSearch = (LinearLayout) _activity.findViewById(R.id.searchLayout);
		layoutFloor = (LinearLayout) _activity
				.findViewById(R.id.floorPlanLayout);
		layoutInbox = (LinearLayout) _activity
				.findViewById(R.id.inboxLayoutMenu);
		layoutSetting = (LinearLayout) _activity
				.findViewById(R.id.settingLayout);
		layoutAbout = (LinearLayout) _activity.findViewById(R.id.aboutLayout);

		layoutLoyalty = (LinearLayout) _activity
				.findViewById(R.id.loyaltyLayout);
		layoutMerchant = (LinearLayout) _activity
				.findViewById(R.id.merchantLayout);

		// "window" is the value of Context.WINDOW_SERVICE.
		WindowManager wm = (WindowManager) _activity.getSystemService("window");
		Display display = wm.getDefaultDisplay();

		// Display.getWidth is the deprecated call covered by the annotation above; integer
		// division drops any remainder pixels.
		int itemWidth = display.getWidth() / 5;

		android.widget.LinearLayout.LayoutParams layoutParam = (android.widget.LinearLayout.LayoutParams) layoutHome
				.getLayoutParams();
		layoutParam.width = itemWidth;

		android.widget.LinearLayout.LayoutParams layoutFavParam = (android.widget.LinearLayout.LayoutParams) layoutFavorite
				.getLayoutParams();
		layoutFavParam.width = itemWidth;

		android.widget.LinearLayout.LayoutParams layoutListParam = (android.widget.LinearLayout.LayoutParams) layoutList
				.getLayoutParams();
		layoutListParam.width = itemWidth;

		android.widget.LinearLayout.LayoutParams layoutSParam = (android.widget.LinearLayout.LayoutParams) layoutSearch
				.getLayoutParams();
		layoutSParam.width = itemWidth;

		android.widget.LinearLayout.LayoutParams layoutMParam = (android.widget.LinearLayout.LayoutParams) layoutMall
				.getLayoutParams();
		layoutMParam.width = itemWidth;

		android.widget.LinearLayout.LayoutParams layoutFloorParam = (android.widget.LinearLayout.LayoutParams) layoutFloor
				.getLayoutParams();
		layoutFloorParam.width = itemWidth;

		android.widget.LinearLayout.LayoutParams layoutNearParam = (android.widget.LinearLayout.LayoutParams) layoutNearby
				.getLayoutParams();
		layoutNearParam.width = itemWidth;

		android.widget.LinearLayout.LayoutParams layoutInboxParam = (android.widget.LinearLayout.LayoutParams) layoutInbox
				.getLayoutParams();
		layoutInboxParam.width = itemWidth;

		android.widget.LinearLayout.LayoutParams layoutSettingParam = (android.widget.LinearLayout.LayoutParams) layoutSetting
				.getLayoutParams();
		layoutSettingParam.width = itemWidth;

		android.widget.LinearLayout.LayoutParams layoutAboutParam = (android.widget.LinearLayout.LayoutParams) layoutAbout
				.getLayoutParams();
		layoutAboutParam.width = itemWidth;

		android.widget.LinearLayout.LayoutParams layoutMerchantParam = (android.widget.LinearLayout.LayoutParams) layoutMerchant
				.getLayoutParams();
		layoutMerchantParam.width = itemWidth;

		android.widget.LinearLayout.LayoutParams layoutLoyaltyParam = (android.widget.LinearLayout.LayoutParams) layoutLoyalty
				.getLayoutParams();
		layoutLoyaltyParam.width = itemWidth;

	}

	/**
	 * Called from the host's onResume to restore the tab strip's horizontal offset for the current
	 * page.
	 */
	public void onResume() {

		if (_activity instanceof HomeScreenActivity) {

		} else if (_activity instanceof MerchantActivity) {

		} else if (_activity instanceof FavouritesActivity) {

		} else if (_activity instanceof TabbingAllDealActivity) {

		} else if (_activity instanceof LoyaltyActivity) {

		} else if (_activity instanceof SearchActivity) {

		} else if (_activity instanceof FloorListActivity) {

		} else if (_activity instanceof MallInfoActivity) {

		} else if (_activity instanceof InboxActivity) {

		} else if (_activity instanceof SettingActivity) {

		}

		// Posting with a 1 ms delay runs the restore on a later UI-thread message, after the
		// current layout work, so scrollTo acts on a measured strip.
		horizontalScrollView.postDelayed(new Runnable() {
			public void run() {

				// The offset is stored under the key "page" plus the current page number, for
				// example "page3"; with no stored value the strip scrolls to 0, the leftmost
				// position.
				int position = HolderLastPositionUtils
						.getInstance()
						.getHm()
						.get("page"
								+ TemporaryUtils.getInstance().getCurrentPage()) != null ? HolderLastPositionUtils
						.getInstance().getHm()
						.get("page" + TemporaryUtils.getInstance().getCurrentPage())
						: 0;
				horizontalScrollView.scrollTo(position, 0);
				horizontalScrollView.setUpTouch();
			}
		}, 1L);

	}

	/**
	 * Walks every tab, makes the tabs for the current app type visible, selects the one whose
	 * class matches the host activity or whose class name equals activePage, and attaches the
	 * click listeners. Tabs skipped by the type filter get neither selection nor a listener.
	 */
	public void setBottomMenu(String activePage) {
		for (int i = 0; i < tabActions.length; i++) {
			TabAction tab = tabActions[i];

			LinearLayout layoutBackground = (LinearLayout) _activity
					.findViewById(tab.layoutBackground);

			// For the non-mall type, the floor plan and mall info tabs are skipped and Nearby is
			// made visible; the mall branch does the reverse.
			if (!"InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
				if (tab.activityClass.equals(FloorListActivity.class)
						|| tab.activityClass.equals(MallInfoActivity.class)) {
					continue;
				} else if (tab.activityClass
						.equals(TabbingNearByActivity.class)) {
					layoutBackground.setVisibility(View.VISIBLE);
				}
			} else {
				if (tab.activityClass.equals(TabbingNearByActivity.class)) {
					continue;
				} else if (tab.activityClass.equals(FloorListActivity.class)
						|| tab.activityClass.equals(MallInfoActivity.class)) {
					layoutBackground.setVisibility(View.VISIBLE);
				}
			}

			// Either test selects a tab, so a screen hosted under a tab can highlight it by
			// passing that tab activity's fully qualified class name.
			if (_activity.getClass().equals(tab.activityClass)
					|| activePage.equals(tab.activityClass.getName())) {
				layoutBackground.setSelected(true);

				// For the mall type the split is tabActions.length / 2 = 5: indices 0–3 set left
				// to true and 5–10 set it to false. The loyalty tab at index 4 leaves left
				// unchanged.
				if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
					if (i != 4) {
						if (i < tabActions.length / 2) {
							left = true;
						} else {
							left = false;
						}
					}
				} else {
					// For the other type only indices below 3 and above 4 change left; Search at 3
					// and Nearby at 4 keep the previous value.
					if (i < 3)
						left = true;
					if (i > 4)
						left = false;
				}

			} else {
				layoutBackground.setSelected(false);
			}

			// The cell and each of its children are invalidated so that state-based drawables
			// redraw with the new selected state.
			layoutBackground.invalidate();
			for (int j = 0, len = layoutBackground.getChildCount(); j < len; j++) {
				layoutBackground.getChildAt(j).invalidate();
			}
			// The listener is set on the background cell, not the icon, so a tap anywhere in the
			// cell triggers it.
			layoutBackground.setOnClickListener(tab.onClickListener);
		}
	}

	/**
	 * Rebuilds the menu each time it is shown, so a change in login state shows up at once; the
	 * "Guest" login id selects the anonymous-user menu.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		if (AppProfile.LOGINID.equals("Guest")) {
			_activity.getMenuInflater().inflate(R.menu.menu_anonymuser, menu);
		} else {
			_activity.getMenuInflater().inflate(R.menu.menu_user, menu);
		}

		disableRefresh(menu);
		return true;
	}

	/**
	 * On the listed detail and static screens, hides and disables the item at index 1 of whichever
	 * menu was inflated. Both menu resources therefore need at least two items, or getItem throws.
	 */
	@SuppressWarnings("rawtypes")
	private void disableRefresh(Menu menu) {
		if (_activity.getClass().equals(TabbingDealActivity.class)
				|| _activity.getClass().equals(ReviewsActivity.class)
				|| _activity.getClass().equals(EmailActivity.class)
				|| _activity.getClass().equals(MapOutletActivity.class)
				|| _activity.getClass().equals(PubWebActivity.class)
				|| _activity.getClass()
						.equals(TermsConditionsActivity.class)
				|| _activity.getClass().equals(FeedbackActivity.class)
				|| _activity.getClass().equals(AboutActivity.class)
				|| _activity.getClass().equals(SettingActivity.class)
				|| _activity.getClass().equals(DebugModeActivity.class)
				|| _activity.getClass().equals(ChangePasswordActivity.class)) {
			menu.getItem(1).setVisible(false);
			menu.getItem(1).setEnabled(false);
		}
	}

	/**
	 * Both menuHome and menuLogout reset HASLOAD_FAV and run LogoutTask when online. The two
	 * refresh ids behave identically. Every path returns false, leaving the item to the
	 * framework's normal handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menuHome) {
			GlobalParameter.HASLOAD_FAV = 0;
			if (InternetConnection.checkInternetConnectionOn(_activity, 0)) {
				AsynctaskUtils.executeAsyncTaskParallel(new LogoutTask(
						_activity));
			}
		} else if (item.getItemId() == R.id.menuLogout) {
			logger.debug("Pressing Logout menu...");
			GlobalParameter.HASLOAD_FAV = 0;
			if (InternetConnection.checkInternetConnectionOn(_activity, 0)) {
				AsynctaskUtils.executeAsyncTaskParallel(new LogoutTask(
						_activity));
			}
		} else if (item.getItemId() == R.id.menuRefresh1) {
			if (InternetConnection.checkInternetConnectionOn(_activity, 0)) {
				// On the nearby screen a refresh means a new location fix followed by a nearby
				// fetch, not a server reload of the current list.
				if (_activity.getClass().equals(TabbingNearByActivity.class)) {
					logger.debug("Refresh on TabbingNearByActivity...");
					startCheckGPS();
				} else {
					AsynctaskUtils.executeAsyncTaskParallel(new RefreshTask(
							_activity));
				}
			}
		} else if (item.getItemId() == R.id.menuRefresh2) {
			if (InternetConnection.checkInternetConnectionOn(_activity, 0)) {
				if (_activity.getClass().equals(TabbingNearByActivity.class)) {
					logger.debug("Refresh on TabbingNearByActivity...");
					startCheckGPS();
				} else {
					AsynctaskUtils.executeAsyncTaskParallel(new RefreshTask(
							_activity));
				}
			}
		}
		return false;
	}

	/**
	 * Uses the no-argument connectivity check. RefreshNewDeals is a plain AsyncTask, so no
	 * progress dialog appears.
	 */
	public void refreshNewDeals() {

		if (InternetConnection.checkInternetConnectionOn()) {
			AsynctaskUtils.executeAsyncTaskParallel(new RefreshNewDeals(
					_activity));
		}
	}

	/**
	 * Only the title varies; the message is always service_unavail_msg, and OK just closes the
	 * dialog.
	 */
	private void showAlertNoService(int title) {
		new AlertDialog.Builder(_activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(R.string.service_unavail_msg)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Returns the HTTP status of a GET on Config.URL_ROOT + "/", or 0 on any exception. It blocks
	 * on network I/O, so callers must run it off the UI thread.
	 */
	public int check() {
		int responseCode = 0;
		try {
			URL u = new URL(Config.URL_ROOT + "/");
			HttpURLConnection huc = (HttpURLConnection) u.openConnection();
			huc.setRequestMethod("GET");
			huc.connect();

			responseCode = huc.getResponseCode();
			huc.disconnect();

		} catch (Exception e) {
			logger.error("Server Failed", e);
			responseCode = 0;
		}

		return responseCode;
	}

	/**
	 * The menu resource depends only on the static AppProfile.LOGINID; "Guest" selects the
	 * anonymous-user menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear(); // clear

		AppProfileRepository repo = new AppProfileRepository(_activity);
		repo.open();
		if (AppProfile.LOGINID.equals("Guest")) {

			_activity.getMenuInflater().inflate(R.menu.menu_anonymuser, menu);
		} else {
			_activity.getMenuInflater().inflate(R.menu.menu_user, menu);
		}
		repo.close();

		return true;
	}

	/**
	 * Each go/action method follows the same pattern: log an analytics event on a separate thread,
	 * then navigate without waiting for it.
	 */
	protected final void GoToSetting() {
		new Thread(new Runnable() {
			public void run() {
				logger.debug("Opening Setting menu...");
				FlurryAgent.onStartSession(_activity, Config.FLURRY_API);
				FlurryAgent.onEvent("Setting menu");
				FlurryAgent.onEndSession(_activity);
			}
		}).start();
		_activity.startActivity(new Intent(_activity, SettingActivity.class));
	}

	protected void gotoAbout() {
		new Thread(new Runnable() {
			public void run() {
				logger.debug("Opening About menu...");
				FlurryAgent.onStartSession(_activity, Config.FLURRY_API);
				FlurryAgent.onEvent("About menu");
				FlurryAgent.onEndSession(_activity);
			}
		}).start();

		// Records the About cell's right edge before leaving, taken from its current layout
		// position.
		width = layoutAbout.getRight();

		_activity.startActivity(new Intent(_activity, AboutActivity.class));

	}

	protected void goToLoyalty() {
		new Thread(new Runnable() {
			public void run() {
				logger.debug("Opening Loyality menu...");
				FlurryAgent.onStartSession(_activity, Config.FLURRY_API);
				FlurryAgent.onEvent("Loyality menu");
				FlurryAgent.onEndSession(_activity);
			}
		}).start();
		_activity.startActivity(new Intent(_activity, LoyaltyActivity.class));
	}

	/**
	 * Opens no activity itself; navigation is left to MerchantListAsyntask, which gets the host
	 * activity.
	 */
	protected void goToMerchant() {
		new Thread(new Runnable() {
			public void run() {
				logger.debug("Opening Merchant Menu...");
				FlurryAgent.onStartSession(_activity, Config.FLURRY_API);
				FlurryAgent.onEvent("Merchant menu");
				FlurryAgent.onEndSession(_activity);
			}
		}).start();
		MerchantListAsyntask asyncTask = new MerchantListAsyntask(_activity);
		AsynctaskUtils.executeAsyncTaskParallel(asyncTask);
	}

	/**
	 * Tries GPS first with a 30 s timeout, then the network provider with a 60 s timeout. If
	 * neither is enabled it shows a toast and returns with no timer or dialog. The 1 h minimum
	 * time and 1000 m minimum distance keep follow-up updates rare, and the listener unregisters
	 * itself on the first fix anyway.
	 */
	protected void startCheckGPS() {
		logger.debug("Start getting location...");
		// Records which provider went first, so that the timer's fallback tries the other one.
		boolean UseGPS = false;
		// Clears the previous fix so that an earlier location is not reused while this request is
		// pending.
		loc = null;

		long timeMS = 0;
		locationManager = (LocationManager) _activity
				.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MyLocationListener();
		if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			timeMS = 30000;

			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000 * 60 * 60, 1000,
					locationListener);
			UseGPS = true;
		} else if (InternetConnection.isWifiLocationEnabled(_activity)) {
			timeMS = 60000;
			locationManager
					.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 1000 * 60 * 60,
							1000, locationListener);
		} else {
			Toast.makeText(
					_activity,
					_activity
							.getString(R.string.warning_enable_wireless_location_setting),
					Toast.LENGTH_LONG).show();

			return;
		}

		// false marks this as the first attempt; the timer will try the other provider once before
		// giving up.
		boolean CheckOtherLocation = false;
		setCounterTimer(timeMS, UseGPS, CheckOtherLocation);

		// The dialog is assigned after the requests, but listener and timer callbacks arrive on
		// this thread's looper, so they cannot run before this method returns and the field is
		// set.
		dialog = ProgressDialog.show(_activity,
				_activity.getString(R.string.please_wait),
				"Retrieving GPS data ...", true);
	}

	/**
	 * Only onFinish does any work; the 3000 ms tick does nothing. Example with GPS enabled: GPS
	 * for 30 s, then network for 60 s if Wi-Fi location is on, then the no-GPS alert after 90 s in
	 * total. Starting from network, the order is network 60 s, then GPS 30 s, then the alert.
	 */
	private void setCounterTimer(long timeoutMillis, final boolean UseGPS,
			final boolean CheckOtherLocation) {
		countDownTimer = new CountDownTimer(timeoutMillis, 3000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				// Second timeout: the listener is removed, the dialog closed if the host is alive,
				// and the no-GPS alert shown; no further attempt follows.
				if (CheckOtherLocation) {
					removeLocationListener();

					if (_activity != null && !_activity.isFinishing()
							&& dialog.isShowing()) {
						dialog.dismiss();
					}
					new AlertDialog.Builder(_activity)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.no_gps_title)
							.setMessage(R.string.no_gps_msg)
							.setNeutralButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).show();
				} else if (!UseGPS) {
					// The first attempt used the network provider, so its updates are removed and
					// GPS is requested on the same listener.
					locationManager.removeUpdates(locationListener);

					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 1000 * 60 * 60,
							1000, locationListener);
					// UseGPS is passed on unchanged; CheckOtherLocation set to true makes the next
					// timeout the final one.
					setCounterTimer(30000, UseGPS, true);

				} else {
					locationManager.removeUpdates(locationListener);

					// After a GPS timeout, the network provider is tried only when Wi-Fi location
					// is enabled; otherwise the toast is shown and the wait ends.
					if (InternetConnection.isWifiLocationEnabled(_activity)) {

						locationManager.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER,
								1000 * 60 * 60, 1000, locationListener);

						setCounterTimer(60000, UseGPS, true);
					} else {
						Toast.makeText(
								_activity,
								_activity
										.getString(R.string.warning_enable_wireless_location_setting),
								Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				}

			}
		};

		countDownTimer.start();
	}

	/**
	 * Safe to call repeatedly: both fields are set to null, so a second call does nothing. The
	 * timer's fallback branches call removeUpdates directly instead, so they can keep the manager
	 * and listener for the next request.
	 */
	protected void removeLocationListener() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
		if (locationListener != null) {
			locationListener = null;
		}
	}

	protected void actionHome() {

		new Thread(new Runnable() {
			public void run() {
				logger.debug("Opening Home menu...");
				FlurryAgent.onStartSession(_activity, Config.FLURRY_API);
				FlurryAgent.onEvent("Home menu");
				FlurryAgent.onEndSession(_activity);
			}
		}).start();

		Intent intent = new Intent(_activity, HomeScreenActivity.class);
		_activity.startActivity(intent);
	}

	protected void actionInbox() {

		new Thread(new Runnable() {
			public void run() {
				logger.debug("Opening Inbox menu...");
				FlurryAgent.onStartSession(_activity, Config.FLURRY_API);
				FlurryAgent.onEvent("Inbox menu");
				FlurryAgent.onEndSession(_activity);
			}
		}).start();

		Intent intent = new Intent(_activity, InboxActivity.class);
		_activity.startActivity(intent);

	}

	/**
	 * Offline, the favourites screen opens with whatever it has. Online, the first tap picks a
	 * request: merge the stored guest favourites when some exist and the user has not chosen
	 * (HASCHOOSE_FAV != 1), fetch the list when none exist, or else keep the earlier FAV_OPTION.
	 */
	protected void actionFavorites() {
		new Thread(new Runnable() {
			public void run() {
				logger.debug("Opening Favorite menu...");
				FlurryAgent.onStartSession(_activity, Config.FLURRY_API);
				FlurryAgent.onEvent("Favorites menu");
				FlurryAgent.onEndSession(_activity);
			}
		}).start();
		if (!InternetConnection.checkInternetConnectionOn(_activity, 1)) {

			Intent intent = new Intent(_activity, FavouritesActivity.class);
			_activity.startActivity(intent);
		} else {
			if (GlobalParameter.HASLOAD_FAV == 0) {
				FavoritesRepository favoritesRepository = new FavoritesRepository(
						_activity);
				favoritesRepository.open();
				ArrayList<Deal> listDeal = favoritesRepository
						.getAllFav("Guest");
				favoritesRepository.close();

				// When guest favourites exist and HASCHOOSE_FAV is 1, neither branch matches and
				// FAV_OPTION keeps its earlier value.
				if (GlobalParameter.HASCHOOSE_FAV != 1 && listDeal.size() > 0) {
					GlobalParameter.FAV_OPTION = 2;
				} else if (listDeal.size() <= 0) {
					GlobalParameter.FAV_OPTION = 1;
				}

				// Option 1 fetches the list from URL_FAVORITE_LIST, option 2 posts the guest list
				// with "merge" to URL_USER_FAV, and any other value posts it with "recent".
				if (GlobalParameter.FAV_OPTION == 1) {
					AsynctaskUtils
							.executeAsyncTaskParallel(
									new FavoriteDealsTask(_activity),
									Config.URL_ROOT
											+ Constants.URL_FAVORITE_LIST,
									XMLRequest.fetchFavoriteDeals());
				} else if (GlobalParameter.FAV_OPTION == 2) {
					AsynctaskUtils.executeAsyncTaskParallel(
							new FavoriteDealsTask(_activity), Config.URL_ROOT
									+ Constants.URL_USER_FAV,
							XMLRequest.updateFavoriteDeals("merge", listDeal));
				} else {
					AsynctaskUtils.executeAsyncTaskParallel(
							new FavoriteDealsTask(_activity), Config.URL_ROOT
									+ Constants.URL_USER_FAV,
							XMLRequest.updateFavoriteDeals("recent", listDeal));
				}

				// Incremented as soon as the task is launched, so later taps go straight to
				// FavouritesActivity without waiting for this load to finish.
				GlobalParameter.HASLOAD_FAV++;
			} else {
				Intent intent = new Intent(_activity, FavouritesActivity.class);
				_activity.startActivity(intent);
			}
		}
	}

	/**
	 * HASLOAD_ALLDEAL > 0 means DataCache already holds the lists, so the screen opens at once.
	 * Offline, the cache is filled from the local database. Online, an incremental update runs
	 * when deals are stored, otherwise a full download. The true argument makes either task open
	 * TabbingAllDealActivity rather than SearchActivity.
	 */
	protected void actionAllDeal() {
		new Thread(new Runnable() {
			public void run() {
				logger.debug("Opening List menu...");
				FlurryAgent.onStartSession(_activity, Config.FLURRY_API);
				FlurryAgent.onEvent("List menu");
				FlurryAgent.onEndSession(_activity);
			}
		}).start();

		if (GlobalParameter.HASLOAD_ALLDEAL > 0) {
			Intent i = new Intent(_activity, TabbingAllDealActivity.class);
			_activity.startActivity(i);
		} else {
			if (!InternetConnection.checkInternetConnectionOn(_activity, 1)) {
				getAllListFromLocal();
			} else {

				if (new DealsRepository(_activity).isnotEmpty()) {
					AsynctaskUtils.executeAsyncTaskParallel(
							new GetUpdatedAllDealTask(_activity), true);
				} else {
					GetAllDealTask asyncTask = new GetAllDealTask(_activity);
					AsynctaskUtils.executeAsyncTaskParallel(asyncTask, true);
				}
			}
		}
	}

	/**
	 * Fills DataCache from the database on a background thread behind a progress dialog, then
	 * opens the list screen. Success requires both the deal list and the coupon list to be
	 * non-null after loading.
	 */
	private void getAllListFromLocal() {
		AsynctaskUtils.executeAsyncTaskParallel(new ProgressAsyncTask<Void, Void, Boolean>(
				_activity) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				progress.setMessage(_activity.getResources().getString(R.string.load_local_db));
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result = true;
				try {
					getAllDealFromDb();

					result = (DataCache.getInstance().getAllDealList() != null && DataCache
							.getInstance().getAllCouponList() != null) ? true
							: false;
				} catch (Exception ex) {
					result = false;
				}

				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissProgressDialog();

				if (result == true) {
					Intent i = new Intent(_activity,
							TabbingAllDealActivity.class);
					_activity.startActivity(i);
				} else {
					InternetConnection.alertMessage(_activity);
					// getAllDealFromDb increments the counter even when it leaves a list null, so
					// it is reset here; otherwise the next tap would open an empty screen.
					GlobalParameter.HASLOAD_ALLDEAL = 0;
				}
			}
		});
	}

	/**
	 * Full download, run from doInBackground. It derives the fetch time, posts the all-deals
	 * request, and refreshes images of changed deals. It then stores deals, categories and (mall
	 * type only) floors, and reloads DataCache from the database. Any exception sets refreshFlag
	 * and allDealFlag to "01" and is logged, not thrown.
	 */
	private void getAllDeal() {
		try {
			allDealFlag = "00";
			refreshFlag = "00";

			// The fetch time comes from the newest stored update or, with nothing stored, from the
			// current time; it is saved to the app profile before the request is sent.
			Timestamp fetchTime = getFetchTime();

			logger.debug("request all deals");

			AppProfileRepository appProfileRepository = new AppProfileRepository(
					_activity);
			appProfileRepository.updateFetchTime(fetchTime.toString());

			String xmlFile = XMLPost.post(Config.URL_ROOT
					+ Constants.URL_ALL_DEAL, XMLRequest.allDeals(fetchTime));

			logger.debug("obtained all deals");

			DealListHandler handler = new DealListHandler();
			DataParser.parse(handler, xmlFile);

			logger.debug("parsed all deals");

			// The set of deals whose images changed is computed against DealsRepository.
			HashSet<Deal> updatedImageDealList = new DealsRepository(_activity)
					.checkDealImageUpdates(handler.getDealList(),
							handler.getCouponList());
			NewDealsRepository newDealsRepository = new NewDealsRepository(
					_activity);
			FavoritesRepository favRepository = new FavoritesRepository(
					_activity);
			// When the main deal table is empty, the comparison is redone against
			// NewDealsRepository and replaces the first result.
			if (!new DealsRepository(_activity).isnotEmpty()) {
				updatedImageDealList = newDealsRepository
						.checkDealImageUpdates(handler.getDealList(),
								handler.getCouponList(), null);
			}

			if (updatedImageDealList != null) {
				Iterator<Deal> itr = updatedImageDealList.iterator();
				newDealsRepository.open();
				favRepository.open();
				boolean anyChangesImage = true;
				while (itr.hasNext()) {
					boolean anyMatch = false;
					Deal deal = itr.next();
					String picture1Name = "";
					String updateAt = "";

					// The new picture name and update time are searched in the deal list first and
					// then in the coupon list. Without a match both stay empty strings and are
					// written as such.
					if (handler.getDealList() != null) {
						for (int i = 0; i < handler.getDealList().size(); i++) {
							if (handler.getDealList().get(i).getId()
									.equals(deal.getId())) {
								picture1Name = handler.getDealList().get(i)
										.getPicture1name();
								updateAt = handler.getDealList().get(i)
										.getUpdateat();
								anyMatch = true;
								break;
							}
						}

						if (anyMatch == false) {
							for (int i = 0; i < handler.getCouponList().size(); i++) {
								if (handler.getCouponList().get(i).getId()
										.equals(deal.getId())) {
									picture1Name = handler.getCouponList()
											.get(i).getPicture1name();
									updateAt = handler.getCouponList().get(i)
											.getUpdateat();
									break;
								}
							}
						}
					}
					// The cached file is named "deal" + id + "_picture1" under PATH_UNZIPPED; for
					// id 42 that is PATH_UNZIPPED + "deal42_picture1".
					ImageUtils.deleteFileFromMediaCard(Config.PATH_UNZIPPED
							+ "deal" + deal.getId() + "_picture1");

					// The picture is requested again after its cached file is deleted; the return
					// value is not used here.
					XMLPost.post(
							Config.URL_ROOT + Constants.URL_GET_PICTURE,
							XMLRequest.dealPicture(deal.getId()));
					newDealsRepository.updatePicture(deal.getId(), updateAt,
							picture1Name);
					favRepository.updatePicture(deal.getId(), updateAt,
							picture1Name);

					// One broadcast per changed deal carries its id and new picture name, so a
					// receiver can update just that item.
					Intent couponReceiver = new Intent();
					couponReceiver.putExtra("action", "actionChangeImage");
					couponReceiver.putExtra(CouponReceiver.couponId,
							deal.getId());
					couponReceiver.putExtra(CouponReceiver.picture1Name,
							picture1Name);
					couponReceiver.setAction(_activity.getResources()
							.getString(R.string.receiverCoupon));
					_activity.sendBroadcast(couponReceiver);
				}

				// After the per-deal broadcasts, one broadcast with an empty action follows
				// whenever the changed set was non-null.
				if (anyChangesImage) {

					Intent couponReceiver = new Intent();
					couponReceiver.putExtra("action", "");
					couponReceiver.setAction(_activity.getResources()
							.getString(R.string.receiverCoupon));
					_activity.sendBroadcast(couponReceiver);
				}
			}

			// Deals and coupons are stored only after the image bookkeeping above, so that step
			// compares against the stored data from before this download.
			new DealsRepository(_activity).addAllDeals(handler.getDealList(),
					handler.getCouponList());

			new CategoryRepository(_activity).AddAllCategory(handler
					.getCategoryList());

			if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
				new FloorRepository(_activity).AddAllFloor(handler
						.getFloorList());
			}

			logger.debug("request all coupons");

			// getAllDealFromDb increments HASLOAD_ALLDEAL too, so a successful full download
			// raises the counter by two.
			getAllDealFromDb();

			logger.debug("refresh all deals");

			GlobalParameter.HASLOAD_ALLDEAL++;

		} catch (Exception e) {
			refreshFlag = "01";
			allDealFlag = "01";
			logger.error("Get All Deal Failed", e);
		}

	}

	/**
	 * Fills every DataCache list from the database: deal and coupon lists by date and by rating
	 * ("0" feeds the deal lists, "1" the coupon lists), the combined search list, categories and,
	 * for the mall type, floors. Exceptions are printed and rethrown so that callers can choose a
	 * fallback.
	 */
	public final void getAllDealFromDb() throws Exception {
		try {

			DealsRepository dealsRepository = new DealsRepository(_activity);
			dealsRepository.open();

			DataCache.getInstance().setAllDealList(
					dealsRepository.getAllDeal("0"));
			DataCache.getInstance().setAllCouponList(
					dealsRepository.getAllDeal("1"));

			DataCache.getInstance().setAllDealRateList(
					dealsRepository.getAllDealByRating("0"));
			DataCache.getInstance().setAllCouponRateList(
					dealsRepository.getAllDealByRating("1"));

			DataCache.getInstance()
					.setAllDealSearchList(dealsRepository.getAllDeal());

			dealsRepository.close();

			CategoryRepository categoryRepository = new CategoryRepository(
					_activity);
			categoryRepository.open();
			DataCache.getInstance().setAllCategoryList(
					categoryRepository.getAllCategory());
			categoryRepository.close();

			if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
				FloorRepository floorRepository = new FloorRepository(_activity);
				floorRepository.open();
				DataCache.getInstance().setAllFloorList(
						floorRepository.getAllFloor());
				floorRepository.close();
			}

			// Incremented only when every query above completes without throwing.
			GlobalParameter.HASLOAD_ALLDEAL++;

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Loads favourites from args[0] using the request body args[1]; with fewer than two arguments
	 * the index error ends in the catch as a failure. It refreshes changed deal images, and for
	 * the mall type merchant images. It then stores and caches the favourites and bumps
	 * HASLOAD_FAV.
	 */
	private void getAllFavorite(String... args) {
		try {
			favFlag = "00";
			refreshFlag = "00";

			String url = args[0];
			String xml = args[1];
			String xmlFile = XMLPost.post(url, xml);

			DealListHandler handler = new DealListHandler();
			DataParser.parse(handler, xmlFile);

			HashSet<Deal> updatedImageDealList = new DealsRepository(_activity)
					.checkDealImageUpdates(handler.getDealList(),
							handler.getCouponList());

			// Stays false until at least one changed deal is processed; only then are the cache
			// reload and the final broadcast done.
			boolean anyChangesImage = false;
			if (updatedImageDealList != null) {
				Iterator<Deal> itr = updatedImageDealList.iterator();
				DealsRepository dealsRepository = new DealsRepository(_activity);
				dealsRepository.open();

				NewDealsRepository newDealsRepository = new NewDealsRepository(
						_activity);
				newDealsRepository.open();

				while (itr.hasNext()) {
					Deal deal = itr.next();
					String picture1Name = "";
					String updateAt = "";

					// Only the deal list is searched here, so a changed coupon keeps an empty
					// picture name and update time.
					if (handler.getDealList() != null) {
						for (int i = 0; i < handler.getDealList().size(); i++) {
							if (handler.getDealList().get(i).getId()
									.equals(deal.getId())) {
								picture1Name = handler.getDealList().get(i)
										.getPicture1name();
								updateAt = handler.getDealList().get(i)
										.getUpdateat();
								break;
							}
						}

					}
					ImageUtils.deleteFileFromMediaCard(Config.PATH_UNZIPPED
							+ "deal" + deal.getId() + "_picture1");

					XMLPost.post(
							Config.URL_ROOT + Constants.URL_GET_PICTURE,
							XMLRequest.dealPicture(deal.getId()));
					anyChangesImage = true;
					// Updates the main and new-deal tables here; getAllDeal updates the new-deal
					// and favourites tables instead.
					dealsRepository.updatePicture(deal.getId(), updateAt,
							picture1Name);
					newDealsRepository.updatePicture(deal.getId(), updateAt,
							picture1Name);

					Intent couponReceiver = new Intent();
					couponReceiver.putExtra("action", "actionChangeImage");
					couponReceiver.putExtra(CouponReceiver.couponId,
							deal.getId());
					couponReceiver.putExtra(CouponReceiver.picture1Name,
							picture1Name);
					couponReceiver.setAction(_activity.getResources()
							.getString(R.string.receiverCoupon));
					_activity.sendBroadcast(couponReceiver);
				}
			}

			if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
				// Merchant entries are built from both deals and coupons. The list stays null when
				// both are null or empty, and the merchant image check is then skipped.
				ArrayList<Merchant> tempMerchant = null;
				for (int i = 0; handler.getDealList() != null
						&& i < handler.getDealList().size(); i++) {
					if (tempMerchant == null)
						tempMerchant = new ArrayList<Merchant>();

					Merchant merchant = new Merchant();
					merchant.setMerchantId(handler.getDealList().get(i)
							.getMerchantId());
					merchant.setUpdateAt(handler.getDealList().get(i)
							.getUpdateat());
					tempMerchant.add(merchant);
				}

				for (int i = 0; handler.getCouponList() != null
						&& i < handler.getCouponList().size(); i++) {
					if (tempMerchant == null)
						tempMerchant = new ArrayList<Merchant>();

					Merchant merchant = new Merchant();
					merchant.setMerchantId(handler.getCouponList().get(i)
							.getMerchantId());
					merchant.setUpdateAt(handler.getCouponList().get(i)
							.getUpdateat());
					tempMerchant.add(merchant);
				}

				if (tempMerchant != null) {
					HashSet<Merchant> updatedImageMerchantList = new MerchantRepository(
							_activity).checkMerchantImageUpdates(tempMerchant);

					Iterator<Merchant> itr = updatedImageMerchantList
							.iterator();
					while (itr.hasNext()) {
						Merchant merchant = itr.next();
						// Merchant images are cached as "merchant" + id + "_picture" under
						// PATH_UNZIPPED; the file is deleted and the picture requested again.
						ImageUtils.deleteFileFromMediaCard(Config.PATH_UNZIPPED
								+ "merchant"
								+ merchant.getMerchantId()
								+ "_picture");

						XMLPost.post(
								Config.URL_ROOT
										+ Constants.URL_MERCHANT_PICTURE,
								XMLRequest.getMerchantPicture(merchant
										.getMerchantId()));
					}
				}
			}

			FavoritesRepository favRepository = new FavoritesRepository(
					_activity);
			favRepository.addFavoriteDeals(handler.getDealList());
			DataCache.getInstance().setFavoriteDealList(handler.getDealList());

			// When an image changed and the all-deal lists are already cached, the cache is
			// reloaded so those lists show the new picture names.
			if (anyChangesImage) {
				if (GlobalParameter.HASLOAD_ALLDEAL > 0) {
					getAllDealFromDb();
				}

				Intent couponReceiver = new Intent();
				couponReceiver.putExtra("action", "");
				couponReceiver.setAction(_activity.getResources().getString(
						R.string.receiverCoupon));
				_activity.sendBroadcast(couponReceiver);
			}

			GlobalParameter.HASLOAD_FAV++;
		} catch (Exception e) {
			refreshFlag = "01";
			favFlag = "01";
			logger.error("Get Favorite Failed", e);
		}

	}

	/**
	 * args[0] is the latitude and args[1] the longitude. Returns true only when the request,
	 * parsing and storing all finish; any exception is logged and yields false, which
	 * GetNearbyDealTask turns into a service alert.
	 */
	private boolean getNearbyDeal(Double... args) {
		boolean status = false;
		try {
			String xmlFile = XMLPost.post(Config.URL_ROOT
					+ Constants.URL_NEARBY_DEAL,
					XMLRequest.nearbyDeals(args[0], args[1]));

			DealListHandler handler = new DealListHandler();
			DataParser.parse(handler, xmlFile);

			NewDealsRepository newDealsRepository = new NewDealsRepository(
					_activity);
			FavoritesRepository favRepository = new FavoritesRepository(
					_activity);
			DealsRepository dealsRepository = new DealsRepository(_activity);
			newDealsRepository.open();
			favRepository.open();
			dealsRepository.open();

			HashSet<Deal> updatedImageDealList = null;
			// The image comparison uses the main deal table when it has rows, otherwise the
			// new-deal table. With both empty the whole image block, including the fetch-time
			// update, is skipped.
			if (dealsRepository.isnotEmpty()) {
				updatedImageDealList = dealsRepository.checkDealImageUpdates(
						handler.getDealList(), handler.getCouponList());
			} else if (newDealsRepository.isnotEmpty()) {
				updatedImageDealList = newDealsRepository
						.checkDealImageUpdates(handler.getDealList(),
								handler.getCouponList(), null);
			}

			if (updatedImageDealList != null) {
				Iterator<Deal> itrFirst = updatedImageDealList.iterator();

				boolean anyChangesImage = true;
				while (itrFirst.hasNext()) {
					Deal deal = itrFirst.next();
					String picture1Name = "";
					String updateAt = "";
					anyChangesImage = true;

					if (handler.getDealList() != null) {
						for (int i = 0; i < handler.getDealList().size(); i++) {
							if (handler.getDealList().get(i).getId()
									.equals(deal.getId())) {
								picture1Name = handler.getDealList().get(i)
										.getPicture1name();
								updateAt = handler.getDealList().get(i)
										.getUpdateat();
								break;
							}
						}
					}

					ImageUtils.deleteFileFromMediaCard(Config.PATH_UNZIPPED
							+ "deal" + deal.getId() + "_picture1");

					XMLPost.post(
							Config.URL_ROOT + Constants.URL_GET_PICTURE,
							XMLRequest.dealPicture(deal.getId()));
					// Changed pictures are written to all three tables: new deals, favourites and
					// the main deal table.
					newDealsRepository.updatePicture(deal.getId(), updateAt,
							picture1Name);
					favRepository.updatePicture(deal.getId(), updateAt,
							picture1Name);
					dealsRepository.updatePicture(deal.getId(), updateAt,
							picture1Name);

					Intent couponReceiver = new Intent();
					couponReceiver.putExtra("action", "actionChangeImage");
					couponReceiver.putExtra(CouponReceiver.couponId,
							deal.getId());
					couponReceiver.putExtra(CouponReceiver.picture1Name,
							picture1Name);
					couponReceiver.setAction(_activity.getResources()
							.getString(R.string.receiverCoupon));
					_activity.sendBroadcast(couponReceiver);
				}

				// Unlike getAllFavorite, merchant entries here come only from the deal list, not
				// from coupons.
				if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
					ArrayList<Merchant> tempMerchant = null;
					for (int i = 0; handler.getDealList() != null
							&& i < handler.getDealList().size(); i++) {
						if (tempMerchant == null)
							tempMerchant = new ArrayList<Merchant>();

						Merchant merchant = new Merchant();
						merchant.setMerchantId(handler.getDealList().get(i)
								.getMerchantId());
						merchant.setUpdateAt(handler.getDealList().get(i)
								.getUpdateat());
						tempMerchant.add(merchant);
					}

					if (tempMerchant != null) {
						HashSet<Merchant> updatedImageMerchantList = new MerchantRepository(
								_activity)
								.checkMerchantImageUpdates(tempMerchant);

						Iterator<Merchant> itr = updatedImageMerchantList
								.iterator();
						while (itr.hasNext()) {
							Merchant merchant = itr.next();
							ImageUtils.deleteFileFromMediaCard(Config.PATH_UNZIPPED
									+ "merchant"
									+ merchant.getMerchantId()
									+ "_picture");

							XMLPost.post(
									Config.URL_ROOT
											+ Constants.URL_MERCHANT_PICTURE,
									XMLRequest.getMerchantPicture(merchant
											.getMerchantId()));
						}
					}
				}

				// Fetch time and the nearby refresh marker are updated only inside this block,
				// that is, only when an image comparison ran.
				Timestamp fetchTime = new Timestamp(Calendar.getInstance()
						.getTimeInMillis());
				CommonMenu.NEARBY_FETCH_TIME = fetchTime;
				CommonMenu.REFRESH_VALUE_NEARBY = 1;

				if (anyChangesImage) {
					Intent couponReceiver = new Intent();
					couponReceiver.putExtra("action", "");
					couponReceiver.setAction(_activity.getResources()
							.getString(R.string.receiverCoupon));
					_activity.sendBroadcast(couponReceiver);
				}
			}

			// The nearby list and outlet messages are cached and stored whether or not any image
			// changed.
			DataCache.getInstance().setNearbyDealList(handler.getDealList());
			DataCache.getInstance().setOutletMessagesList(
					handler.getOutletMessages());
			OutletMessageRepository outletRepo = new OutletMessageRepository(
					_activity);
			outletRepo.addAllOutletMessages(handler.getOutletMessages());

			status = true;
		} catch (Exception e) {
			logger.error("Nearby Deal Failed", e);

			status = false;
		}

		return status;
	}

	/**
	 * Uses the newest update time in the deal table or, with none stored, the current time read
	 * through a Calendar in the server time zone resource.
	 */
	private Timestamp getFetchTime() {

		DealsRepository dealsRepository = new DealsRepository(_activity);
		dealsRepository.open();

		String lastFetchTime = dealsRepository.getLastUpdateAt();
		Timestamp fetchTime = null;
		// The stored value must contain a '.'. The text is cut at that index after swapping '-'
		// for '/', which keeps the length, so the index still fits; the result is read by the
		// Date(String) constructor in the default time zone. A value of the form yyyy-MM-dd
		// HH:mm:ss.S becomes yyyy/MM/dd HH:mm:ss.
		if (!StringHelpers.isNull(lastFetchTime)) {
			// drop the fractional seconds part before parsing
			fetchTime = new Timestamp(new Date(
					lastFetchTime.replace("-", "/").substring(0,
							lastFetchTime.indexOf('.'))).getTime());
		} else {
			fetchTime = new Timestamp(Calendar.getInstance(
					TimeZone.getTimeZone(_activity
							.getString(R.string.server_time_zone)))
					.getTimeInMillis());
		}
		return fetchTime;
	}

	/**
	 * With the cache loaded, search opens at once. With an empty deal table, no no-connection flag
	 * and a live connection, a full download runs with false so that it ends on SearchActivity.
	 * Otherwise the cache is filled from the database, and a load error shows the local-data
	 * alert.
	 */
	protected void actionSearch() {
		new Thread(new Runnable() {
			public void run() {
				logger.debug("Opening Search menu...");
				FlurryAgent.onStartSession(_activity, Config.FLURRY_API);
				FlurryAgent.onEvent("Search menu");
				FlurryAgent.onEndSession(_activity);
			}
		}).start();

		if (GlobalParameter.HASLOAD_ALLDEAL > 0) {
			Intent intent = new Intent(_activity, SearchActivity.class);
			_activity.startActivity(intent);
		} else {

			// The conditions short-circuit in order, so the connection check runs only when the
			// table is empty and NOINTERNET_CONN is not 1.
			if (!new DealsRepository(_activity).isnotEmpty()
					&& GlobalParameter.NOINTERNET_CONN != 1
					&& InternetConnection
							.checkInternetConnectionOn(_activity, 1)) {
				// Marks that the full download was started from search.
				GlobalParameter.LOAD_ALLDEAL_FROM_SEARCHVIEW = true;
				AsynctaskUtils.executeAsyncTaskParallel(new GetAllDealTask(
						_activity), false);
			} else {
				AsynctaskUtils.executeAsyncTaskParallel(
						new ProgressAsyncTask<Void, Void, String>(_activity) {
							@Override
							protected String doInBackground(Void... params) {
								// "00" means the cache loaded and "01" that getAllDealFromDb
								// threw.
								String status = "01";
								try {
									getAllDealFromDb();
									status = "00";
								} catch (Exception ex) {
									logger.error(ex);
									status = "01";
								}
								return status;
							}

							@Override
							protected void onPostExecute(String result) {
								dismissProgressDialog();

								if (result.equals("00")) {
									Intent intent = new Intent(_activity,
											SearchActivity.class);
									_activity.startActivity(intent);
								} else {
									failedGetLocalData();
								}
							}
						});
			}
		}
	}

	/**
	 * Shown when cached data cannot be read from the local database; OK only closes the dialog.
	 */
	private void failedGetLocalData() {
		new AlertDialog.Builder(_activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(
						_activity.getResources().getString(
								R.string.failed_local_title))
				.setMessage(
						_activity.getResources().getString(
								R.string.failed_local_msg))
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}

	protected void actionMallInfo() {
		new Thread(new Runnable() {
			public void run() {
				logger.debug("Opening Mall Info menu...");
				FlurryAgent.onStartSession(_activity, Config.FLURRY_API);
				FlurryAgent.onEvent("Mall Info menu");
				FlurryAgent.onEndSession(_activity);
			}
		}).start();
		// Mall information loading and navigation are left to UpdatedVersionMallInfoAsyncTask.
		AsynctaskUtils.executeAsyncTaskParallel(
				new UpdatedVersionMallInfoAsyncTask(_activity), new Void[0]);

	}

	/**
	 * Logs but sends no analytics event; FloorListAsyncTask handles the floor list and navigation.
	 */
	protected void actionFloorPlan() {
		logger.debug("Opening Floors menu...");
		FloorListAsyncTask asyncTask = new FloorListAsyncTask(_activity);
		AsynctaskUtils.executeAsyncTaskParallel(asyncTask);
	}

	/**
	 * Handles a live fix: fetches nearby deals for it, publishes the coordinates, and replaces the
	 * stored "location" access record on a background thread. The nearby tab reads that record
	 * back next time to skip the GPS wait while it is fresh.
	 */
	protected void actionNearby(Location location) {
		loc = location;
		AsynctaskUtils.executeAsyncTaskParallel(new GetNearbyDealTask(_activity),
				new Double[] { loc.getLatitude(), loc.getLongitude() });

		GlobalParameter.LATITUDE = loc.getLatitude();
		GlobalParameter.LONGTITUDE = loc.getLongitude();

		new Thread(new Runnable() {
			public void run() {

				DealAccessRepository dealRepo = new DealAccessRepository(
						InphoshopApplication.getContext());
				dealRepo.open();
				// The previous "location" record is deleted first, so only one such record remains
				// after the add.
				dealRepo.deleteDealAccessLocation("location");

				DealAccess newDealAccess = DealBuilder
						.buildDealAccessLocation("location",
								"NORMAL", loc.getLatitude(), loc.getLongitude());
				dealRepo.addDealAccess(newDealAccess);

				dealRepo.close();

				System.out.println("[tested] ADDED DEAL ACCESS LOCATION "
						+ loc.getLatitude() + "|" + loc.getLongitude());
			}
		}).start();
	}

	@SuppressWarnings("unused")
	private void createGpsDisabledAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setMessage(R.string.enable_gps_msg)
				.setCancelable(false)
				.setPositiveButton(R.string.gps_enable,
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								showGpsOptions();
							}
						});
		builder.setNegativeButton(R.string.gps_disable,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens the system location source settings screen.
	 */
	private void showGpsOptions() {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		_activity.startActivity(gpsOptionsIntent);
	}

	/**
	 * One tab: the icon id, the activity the tab represents, its click handler and the id of the
	 * background cell that receives the listener and the selected state. imageId is stored but not
	 * read in this class.
	 */
	private class TabAction {
		int imageId;
		int layoutBackground;
		Class activityClass;
		View.OnClickListener onClickListener;

		public TabAction(int imageId, Class activityClass,
				View.OnClickListener onClickListener, int layoutBackground) {
			super();
			this.imageId = imageId;
			this.activityClass = activityClass;
			this.onClickListener = onClickListener;
			this.layoutBackground = layoutBackground;
		}

		/**
		 * Keeps a per-page list of activities in activityStacks. When the current activity is the
		 * tab's own activity, every listed activity still running is finished and the list is
		 * cleared. Otherwise the list is searched from the top for an entry of the current
		 * activity's class; entries from that match onward are visited, finished under the
		 * condition below and removed, and then the host is appended.
		 */
		public void updateActivityQueue(String activePage, Activity currentActivity) {

			List<Activity> queue = activityStacks.get(activePage);
			if (queue != null) {
				if (!currentActivity.getClass().getName()
						.equals(activityClass.getName())) {
					// search and delete its parents
					int i = queue.size() - 1;
					while (i >= 0) {
						Activity activity = queue.get(i);
						if (!currentActivity.getClass().getName()
								.equals(activity.getClass().getName())) {
							i--;
						} else {
							for (int j = i; j < queue.size(); j++) {
								Activity deletedActivity = queue.get(j);
								// A visited entry is finished only when it is still running, the
								// host has a parent activity and that parent is of a different
								// class; it is removed from the list either way.
								if (!deletedActivity.isFinishing()) {
									if (_activity.getParent() != null
											&& !_activity.getParent().getClass()
													.equals(deletedActivity
															.getClass())) {
										deletedActivity.finish();
									}
								}
								queue.remove(j);
							}
							break;
						}
					}
					// The host activity (_activity) is appended, not the currentActivity argument.
					queue.add(_activity);
				} else {
					// clear all menu
					for (int i = queue.size() - 1; i >= 0; i--) {
						Activity activity = queue.get(i);
						if (!activity.isFinishing()) {
							activity.finish();
						}
						queue.remove(i);
					}
				}
			} else {
				// start a new queue for this page
				if (!currentActivity.getClass().getName()
						.equals(activityClass.getName())) {
					// A new list is started only when the current activity is not the tab's own
					// activity; the root screen is never put on its own page's list.
					List<Activity> newQueue = new ArrayList<Activity>();
					newQueue.add(currentActivity);
					activityStacks.put(activePage, newQueue);
				}
			}
		}
	};

	/**
	 * Reacts to the first non-null fix only; the provider status callbacks are ignored.
	 */
	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// The timeout is cancelled before anything else, so it cannot fire a fallback
				// request after a fix has arrived.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Unregistering before actionNearby keeps a second fix from starting a second
				// nearby fetch.
				removeLocationListener();

				// If the host is finishing, the fix is dropped without fetching nearby deals.
				if (!_activity.isFinishing()) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					actionNearby(location);
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Incremental update, used when deals are already stored. It requests changes since the fetch
	 * time; with no changed deals or coupons the cache is simply rebuilt from the database. The
	 * status stays empty on success and is "01" after any exception; the boolean argument picks
	 * the list screen (true) or the search screen (false).
	 */
	private class GetUpdatedAllDealTask extends
			ProgressAsyncTask<Boolean, Void, String> {
		boolean isAllDeal = true;
		ArrayList<Deal> listDeal = new ArrayList<Deal>();
		ArrayList<Deal> listCoupon = new ArrayList<Deal>();
		ArrayList<Category> listCategory = new ArrayList<Category>();
		ArrayList<Floor> listFloor = new ArrayList<Floor>();

		public GetUpdatedAllDealTask(Context context) {
			super(context);
		}

		@Override
		protected String doInBackground(Boolean... args) {
			String status = "";
			try {
				isAllDeal = args[0];

				Timestamp fetchTime = getFetchTime();
				String xmlFile = XMLPost.post(Config.URL_ROOT
						+ Constants.URL_ALL_DEAL,
						XMLRequest.updatedAllDeals(fetchTime.toString()));

				DealListHandler handler = new DealListHandler();
				DataParser.parse(handler, xmlFile);

				// For the mall type, categories and floors are replaced only when both lists came
				// back; if either is null, neither is stored.
				if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
					if (handler.getCategoryList() != null
							&& handler.getFloorList() != null) {
						listCategory = handler.getCategoryList();
						new CategoryRepository(_activity)
								.AddAllCategory(listCategory);

						listFloor = handler.getFloorList();
						new FloorRepository(_activity).AddAllFloor(listFloor);
					}
				}

				// Reading size() requires both lists to be non-null; a null list throws and is
				// reported as a failure through the catch.
				if (handler.getDealList().size() == 0
						&& handler.getCouponList().size() == 0) {
					getAllDealFromDb();
				} else {
					listDeal = handler.getDealList();
					listCoupon = handler.getCouponList();

					HashSet<Deal> updatedImageDealList = new DealsRepository(
							_activity).checkDealImageUpdates(listDeal,
							listCoupon);

					if (updatedImageDealList != null) {
						Iterator<Deal> itr = updatedImageDealList.iterator();
						NewDealsRepository newDealsRepository = new NewDealsRepository(
								_activity);
						newDealsRepository.open();
						FavoritesRepository favRepository = new FavoritesRepository(
								_activity);
						favRepository.open();

						boolean anyChangesImage = true;
						while (itr.hasNext()) {
							boolean anyMatch = false;
							Deal deal = itr.next();
							String picture1Name = "";
							String updateAt = "";

							if (handler.getDealList() != null) {
								for (int i = 0; i < handler.getDealList()
										.size(); i++) {
									if (handler.getDealList().get(i).getId()
											.equals(deal.getId())) {
										picture1Name = handler.getDealList()
												.get(i).getPicture1name();
										updateAt = handler.getDealList().get(i)
												.getUpdateat();
										anyMatch = true;
										break;
									}
								}

								if (anyMatch == false) {
									for (int i = 0; i < handler.getCouponList()
											.size(); i++) {
										if (handler.getCouponList().get(i)
												.getId().equals(deal.getId())) {
											picture1Name = handler
													.getCouponList().get(i)
													.getPicture1name();
											updateAt = handler.getCouponList()
													.get(i).getUpdateat();
											break;
										}
									}
								}
							}
							// Only the cached file is deleted here; unlike getAllDeal, the picture
							// is not requested again in this loop.
							ImageUtils.deleteFileFromMediaCard(Config.PATH_UNZIPPED
									+ "deal"
									+ deal.getId()
									+ "_picture1");

							newDealsRepository.updatePicture(deal.getId(),
									updateAt, picture1Name);
							favRepository.updatePicture(deal.getId(),
									updateAt, picture1Name);

							Intent couponReceiver = new Intent();
							couponReceiver.putExtra("action",
									"actionChangeImage");
							couponReceiver.putExtra(CouponReceiver.couponId,
									deal.getId());
							couponReceiver.putExtra(
									CouponReceiver.picture1Name, picture1Name);
							couponReceiver.setAction(_activity.getResources()
									.getString(R.string.receiverCoupon));
							_activity.sendBroadcast(couponReceiver);
						}

						if (anyChangesImage) {
							Intent couponReceiver = new Intent();
							couponReceiver.putExtra("action", "");
							couponReceiver.setAction(_activity.getResources()
									.getString(R.string.receiverCoupon));
							_activity.sendBroadcast(couponReceiver);
						}
					}

					// Deals and coupons go through the same update call, one list after the other,
					// before the cache is rebuilt.
					new DealsRepository(_activity).updateAllDeals(listDeal);
					new DealsRepository(_activity).updateAllDeals(listCoupon);

					getAllDealFromDb();
				}
			} catch (Exception ex) {
				logger.error("Get Updated Deal Failed", ex);

				status = "01";
			}

			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();

			if (StringHelpers.isNull(result)) {
				if (!_activity.isFinishing()) {
					// The counter is bumped on success so that later taps open the list or search
					// screen without another download.
					GlobalParameter.HASLOAD_ALLDEAL++;
					_activity.startActivity(new Intent(
							_activity,
							isAllDeal ? TabbingAllDealActivity.class
									: SearchActivity.class));
				}
			} else {
				new AlertDialog.Builder(_activity)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.service_unavail_title)
						.setMessage(R.string.service_unavail_msg)
						.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										// OK falls back to reading the local database through
										// getAllListFromLocal.
										getAllListFromLocal();
									}
								}).show();
			}
		}

	}

	/**
	 * Runs getAllDeal and returns null; the outcome travels through allDealFlag. The boolean
	 * argument picks TabbingAllDealActivity (true) or SearchActivity (false).
	 */
	private class GetAllDealTask extends
			ProgressAsyncTask<Boolean, Void, String> {
		boolean isAllDeal = true;

		public GetAllDealTask(Context context) {
			super(context);
		}

		@Override
		protected String doInBackground(Boolean... args) {
			try {
				isAllDeal = args[0];

				getAllDeal();
			} catch (Exception ex) {
				logger.error("Get All Deal Failed", ex);
				// getAllDeal catches its own errors, so this catch sees only failures outside it,
				// such as a missing or null argument.
				allDealFlag = "01";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();

			if (!_activity.isFinishing()) {
				if (allDealFlag.equals("01")) {
					new AlertDialog.Builder(_activity)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.service_unavail_title)
							.setMessage(R.string.service_unavail_msg)
							.setNeutralButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											try {
												// Falls back to the database after a failed
												// download. The counter that getAllDealFromDb just
												// raised is reset to 0, so the next tap tries the
												// server again; the screen still opens with the
												// local data.
												getAllDealFromDb();
												GlobalParameter.HASLOAD_ALLDEAL = 0;
												_activity
														.startActivity(new Intent(
																_activity,
																isAllDeal ? TabbingAllDealActivity.class
																		: SearchActivity.class));
											} catch (Exception ex) {
												failedGetLocalData();
											}

										}
									}).show();

				} else {
					_activity.startActivity(new Intent(_activity,
							isAllDeal ? TabbingAllDealActivity.class
									: SearchActivity.class));
				}
			}
		}
	}

	/**
	 * Runs getNearbyDeal with the latitude and longitude and opens TabbingNearByActivity, or shows
	 * a service alert when it reports false.
	 */
	private class GetNearbyDealTask extends
			ProgressAsyncTask<Double, Void, String> {

		/**
		 * Defaults to true; getNearbyDeal catches its own errors and returns false, so the catch
		 * below rarely decides the result.
		 */
		boolean nearbyDeal = true;

		public GetNearbyDealTask(Context context) {
			super(context);
		}

		@Override
		protected String doInBackground(Double... args) {
			try {
				nearbyDeal = getNearbyDeal(args);
			} catch (Exception ex) {
				logger.error("Nearby Deal Failed", ex);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			if (!_activity.isFinishing()) {
				if (!nearbyDeal) {
					new AlertDialog.Builder(_activity)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.service_unavail_title)
							.setMessage(R.string.service_unavail_msg)
							.setNeutralButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				} else {
					_activity.startActivity(new Intent(_activity,
							TabbingNearByActivity.class));
				}
			}
		}
	}

	/**
	 * Refreshes whatever the host screen shows, chosen by its exact class. onPostExecute checks
	 * refreshFlag, not the returned result, and only some branches assign that flag, so the others
	 * report the value left by earlier work.
	 */
	private class RefreshTask extends ProgressAsyncTask<Void, Void, String> {
		public RefreshTask(Context context) {
			super(context);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "01";
			try {
				logger.info("COMMON MENU : Refresh Value set starts");
				if (_activity.getClass().equals(HomeScreenActivity.class)) {
					logger.debug("Refresh on Home menu...");
					// Home refreshes only new deals; the flag follows the boolean that
					// fetchNewDealsBeta returns.
					refreshFlag = XMLRequest.fetchNewDealsBeta(_activity, false) ? "00"
							: "01";

					objectClass = HomeScreenActivity.class;
					REFRESH_VALUE = 1;
				} else if (_activity.getClass().equals(
						TabbingAllDealActivity.class)) {
					logger.debug("Refresh on List menu...");
					getAllDeal();

					objectClass = TabbingAllDealActivity.class;
					REFRESH_VALUE = 1;
				} else if (_activity.getClass().equals(FavouritesActivity.class)) {
					logger.debug("Refresh on Favorite menu...");
					getAllFavorite(Config.URL_ROOT
							+ Constants.URL_FAVORITE_LIST,
							XMLRequest.fetchFavoriteDeals());

					objectClass = FavouritesActivity.class;
					REFRESH_VALUE = 1;
				} else if (_activity.getClass().equals(TabbingDealActivity.class)) {
					logger.debug("Refresh on Deal Detail...");
					objectClass = TabbingDealActivity.class;
					REFRESH_VALUE = 1;
				} else if (_activity.getClass().equals(SearchActivity.class)) {
					logger.debug("Refresh on Search menu...");
					getAllDeal();

					objectClass = SearchActivity.class;
					REFRESH_VALUE = 1;
				} else if (_activity.getClass().equals(FloorListActivity.class)) {
					logger.debug("Refresh on Floors menu...");
					// retrieveUpdate returning null counts as success ("00"); any other value
					// counts as failure.
					refreshFlag = MerchantService.getInstance()
							.retrieveUpdate() == null ? "00" : "01";

					objectClass = FloorListActivity.class;
					REFRESH_VALUE = 1;
				} else if (_activity.getClass()
						.equals(FloorInfoActivity.class)) {
					// On the floor screen the current tab decides the work: tab 0 reloads the
					// floor plan and tab 1 the merchant list. With no tab host nothing runs and
					// REFRESH_VALUE is not set.
					TabHost tabHost = ((FloorInfoActivity) _activity)
							.getTabHost();
					if (tabHost != null) {
						if (tabHost.getCurrentTab() == 0) {
							logger.debug("Refresh on Floor map...");
							int floorId = ((FloorInfoActivity) _activity)
									.getFloorId();
							// The floor id is turned into a string for the lookup by concatenating
							// an empty string.
							FloorRepository floorRepo = new FloorRepository();
							floorRepo.open();
							Floor floor = floorRepo.getFloor(floorId + "");
							floorRepo.close();

							FloorPlanService.getInstance().retrieve(floor, true);
						} else if (tabHost.getCurrentTab() == 1) {
							logger.debug("Refresh on Merchant List ...");
							refreshFlag = MerchantService.getInstance()
									.retrieveUpdate() == null ? "00" : "01";
						}
						REFRESH_VALUE = 1;
					}
				} else if (_activity.getClass().equals(MallInfoActivity.class)) {
					logger.debug("Refresh on Mall Info menu...");
					MallService.getInstance().retrieve();
				} else if (_activity.getClass().equals(MerchantActivity.class)) {
					MerchantService.getInstance().retrieveUpdate();

				} else if (_activity.getClass().equals(LoyaltyActivity.class)) {
					// checkingPoint draws the card, so it runs on the UI thread.
					_activity.runOnUiThread(new Runnable() {
						public void run() {
							((LoyaltyActivity) _activity).checkingPoint();
						}
					});
				}

				result = "00";
				logger.info("COMMON MENU : Refresh Value set ends");
			} catch (Exception ex) {
				result = "01";
				logger.error("Refresh Failed", ex);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			if (!_activity.isFinishing()) {
				if (refreshFlag.equals("01"))
					showAlertNoService(R.string.service_unavail_title);
				else {
					// After a successful refresh on one of the four list screens, a rate broadcast
					// with refresh "1" tells receivers to reload their lists; Home also requests
					// ads and marks the full-screen ad manager.
					if (_activity.getClass()
							.equals(FavouritesActivity.class)
							|| _activity.getClass().equals(
									HomeScreenActivity.class)
							|| _activity.getClass().equals(
									SearchActivity.class)
							|| _activity.getClass().equals(
									TabbingAllDealActivity.class)) {
						Intent refreshList = new Intent();
						refreshList.putExtra("action", "actionRate");
						refreshList.putExtra("refresh", "1");
						refreshList.setAction(_activity.getResources().getString(
								R.string.receiverRate));
						_activity.sendBroadcast(refreshList);

						if (_activity.getClass()
								.equals(HomeScreenActivity.class)) {
							// request for ads
							RequestUtils.requestAds(_activity);
							// Marks the ad manager's first-activity state after requesting ads
							// from Home.
							FullAdsManager.getInstance().setFirstActivity(true);
						}
					}

					if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
						// For the mall type, the floor screen receives a broadcast naming the part
						// to reload. The action stays null when there is no tab host or another
						// tab is open.
						if (_activity.getClass().equals(FloorInfoActivity.class)) {
							TabHost tabHost = ((FloorInfoActivity) _activity)
									.getTabHost();

							Intent refreshMerchantList = new Intent();
							String action = null;

							if (tabHost != null) {
								if (tabHost.getCurrentTab() == 0) {
									action = "updateFloorPlan";
								} else if (tabHost.getCurrentTab() == 1) {
									action = "updateMerchantList";
								}
							}

							refreshMerchantList.putExtra("action", action);
							refreshMerchantList.setAction("updateFloorPlanAndMerchantList");
							_activity.sendBroadcast(refreshMerchantList);
						} else if (_activity.getClass().equals(
								MerchantActivity.class)) {
							((MerchantActivity) _activity).updateList();
						}
					}

					// Restarts the refreshed screen as a new activity when a branch set
					// objectClass.
					if (_activity != null && objectClass != null) {
						Intent intent = new Intent(_activity, objectClass);
						_activity.startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Background refresh of new deals with no progress dialog; the context argument is ignored.
	 * onPostExecute reads refreshFlag, set from the boolean that fetchNewDealsBeta returns.
	 */
	private class RefreshNewDeals extends AsyncTask<Void, Void, String> {
		public RefreshNewDeals(Context context) {
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "01";
			try {
				logger.info("COMMON MENU : Refresh Value set starts");
				refreshFlag = XMLRequest.fetchNewDealsBeta(_activity, false) ? "00"
						: "01";

				result = "00";
			} catch (Exception ex) {
				result = "01";
				logger.error("Refresh Failed", ex);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!_activity.isFinishing()) {
				if (refreshFlag.equals("01"))
					showAlertNoService(R.string.service_unavail_title);
				else {
					if (_activity.getClass()
							.equals(FavouritesActivity.class)
							|| _activity.getClass().equals(
									HomeScreenActivity.class)
							|| _activity.getClass().equals(
									SearchActivity.class)
							|| _activity.getClass().equals(
									TabbingAllDealActivity.class)) {
						Intent refreshList = new Intent();
						refreshList.putExtra("action", "actionRate");
						refreshList.putExtra("refresh", "1");
						refreshList.setAction(_activity.getResources().getString(
								R.string.receiverRate));
						_activity.sendBroadcast(refreshList);

						// request for ads
						RequestUtils.requestAds(_activity);
					}
				}
			}

			// This check runs even when the host is finishing, so ads are still requested after a
			// successful refresh.
			if (refreshFlag.equalsIgnoreCase("00")) {
				// request for ads
				RequestUtils.requestAds(_activity);
			}
		}
	}

	/**
	 * Loads the favourites from args[0] with request body args[1] (through getAllFavorite) and
	 * then opens FavouritesActivity; a failed load shows the service alert instead.
	 */
	private class FavoriteDealsTask extends ProgressAsyncTask<String, Void, String> {

		/**
		 * Shows ProgressAsyncTask's progress dialog while getAllFavorite runs.
		 */
		public FavoriteDealsTask(Context context) {
			super(context);
		}

		@Override
		protected String doInBackground(String... args) {
			getAllFavorite(args);
			// Returns favFlag, the same value onPostExecute checks.
			return favFlag;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();

			if (!_activity.isFinishing()) {
				if (favFlag.equals("01")) {
					showAlertNoService(R.string.service_unavail_title);
				} else {
					_activity.startActivity(new Intent(_activity,
							FavouritesActivity.class));
				}
			}
		}
	}

	/**
	 * Posts the logout request. Local loyalty data, DataCache and the load counters are cleared
	 * whatever the server says. Only when the request and parsing both succeed are the Facebook
	 * session and the "isFacebook" preference cleared, the closing page opened and the host
	 * finished.
	 */
	private class LogoutTask extends ProgressAsyncTask<Void, Void, String> {

		public LogoutTask(Context context) {
			super(context);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			try {
				String xmlFile = XMLPost.post(Config.URL_ROOT
						+ Constants.URL_LOGOUT, XMLRequest.logout());

				GenericHandler handler = new GenericHandler();
				DataParser.parse(handler, xmlFile);

				// The server error code is only logged; result is "00" whenever posting and
				// parsing finish, whatever the code. A null code throws and counts as a failure.
				logger.info(handler.getErrorCode() + ","
						+ handler.getErrorCode().equals("00"));

				result = "00";
			} catch (Exception ex) {
				result = "01";
				logger.error("Logout Failed", ex);
			}

			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();

			if (!_activity.isFinishing()) {
				// Clearing happens before the result check, so even a failed logout leaves the
				// local cache empty and forces a reload on the next visit.
				LoyaltyRepository loyaltyRepository = new LoyaltyRepository(
						InphoshopApplication.getContext());
				loyaltyRepository.deleteLoyalty();

				DataCache.getInstance().removeDataCache();
				GlobalParameter.HASLOAD_ALLDEAL = 0;
				GlobalParameter.HASLOAD_FAV = 0;

				if (result.equalsIgnoreCase("00")) {
					if (Session.getActiveSession() != null) {
						Session.getActiveSession()
								.closeAndClearTokenInformation();
					}

					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(_activity);
					SharedPreferences.Editor edit = prefs.edit();
					edit.remove("isFacebook");
					edit.commit();

					Intent i = new Intent(_activity, ClosingPage.class);
					// exit is passed as false to ClosingPage.
					i.putExtra("exit", false);
					_activity.startActivity(i);

					// The host is finished so that back navigation does not return to a logged-in
					// screen.
					_activity.finish();
				} else {
					showAlertNoService(R.string.login_failed_title);
				}
			}
		}
	}

	/**
	 * At the right end only the right arrow is hidden; moving away from an end shows that end's
	 * arrow again through the matching callback.
	 */
	@Override
	public void onScrollMostRight() {
		setNavigationVisibility(R.id.navigation_right, View.INVISIBLE);
	}

	@Override
	public void onScrollMostLeft() {
		setNavigationVisibility(R.id.navigation_left, View.INVISIBLE);
	}

	@Override
	public void onScrollFromMostLeft() {
		setNavigationVisibility(R.id.navigation_left, View.VISIBLE);
	}

	@Override
	public void onScrollFromMostRight() {
		setNavigationVisibility(R.id.navigation_right, View.VISIBLE);
	}

	/**
	 * The arrows are looked up in the scroller's parent view, so they must be laid out as siblings
	 * inside that parent; a missing id would leave navigationView null.
	 */
	private void setNavigationVisibility(int navigationId, int visibility) {
		View rootView = (View) horizontalScrollView.getParent();
		View navigationView = rootView.findViewById(navigationId);
		navigationView.setVisibility(visibility);
	}
}
