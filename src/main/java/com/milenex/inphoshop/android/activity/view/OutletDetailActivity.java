/*
 * Shows the detail screen for the outlet held in the DataCache singleton: a header with the
 * merchant image, a five-image rating row, the name, address and phones, and a tab host that
 * embeds four child activities through a LocalActivityManager, which this activity drives through
 * its own lifecycle callbacks. Facebook login runs through a UiLifecycleHelper, and once a session
 * opens, the current Share tab's post bundle is sent to a share or feed dialog. Tapping a rating
 * image stores userRate and sets flag, and the add-rate button then runs RateDealTask, which posts
 * the rating, writes the returned rate and count into the local tables, refreshes deals and
 * broadcasts the new rate. initView must run before initDefaultValues, because outlet, uiHelper
 * and the login button are set there.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.SplashPage;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Calling;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.DealDetail;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.DealListHandler;
import com.milenex.inphoshop.android.parser.GenericHandler;
import com.milenex.inphoshop.android.storage.AppProfileRepository;
import com.milenex.inphoshop.android.storage.CategoryRepository;
import com.milenex.inphoshop.android.storage.DealDetailRepository;
import com.milenex.inphoshop.android.storage.DealsRepository;
import com.milenex.inphoshop.android.storage.FavoritesRepository;
import com.milenex.inphoshop.android.storage.FloorRepository;
import com.milenex.inphoshop.android.storage.MerchantRepository;
import com.milenex.inphoshop.android.tools.SizeScaler;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.FacebookConnectUtils;
import com.milenex.inphoshop.android.utils.ImageUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.StringHelpers;
import com.milenex.inphoshop.android.utils.TabHelper;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;

public class OutletDetailActivity extends BaseScreenActivity {
	/**
	 * Upper bound, in milliseconds, on the time from ACTION_DOWN to ACTION_UP for the address
	 * scroll view's touch listener to treat a press as a tap.
	 */
	private static final int MAX_CLICK_DURATION = 500;
	
	/**
	 * Delay in milliseconds between steps of the address auto-scroll runnable, used both for the
	 * first post and for each repost.
	 */
	private final int duration = 3000;
	/**
	 * Pixels scrolled per step. For example, a 40-pixel-tall address steps through offsets 0, 5 …
	 * 35; at 40 it jumps to the bottom and resets to 0, so one loop takes 9 steps of 3 s each.
	 */
	private final int increase = 5;

	private TabHost tabs;
	private ScrollView scrollView;

	private ImageButton imgBtnclose;	
	
	private LoginButton facebook;
	private UiLifecycleHelper uiHelper;
	/**
	 * Refers to this activity, so anonymous listeners and the inner tasks can use it as a Context
	 * without qualifying OutletDetailActivity.this.
	 */
	private final Activity activity = this;
	/**
	 * Saved states of the embedded tab activities, read from TAB_STATES_KEY in onCreate and passed
	 * to dispatchCreate in setTab. It must be set before initDefaultValues calls setTab.
	 */
	Bundle instanceState;

	private Outlet outlet;
	boolean isNewInstance = true;
	/**
	 * Becomes true once the user taps any rating image. The add-rate button refuses to post until
	 * then and shows a prompt instead.
	 */
	boolean flag = false;
	/**
	 * While true, the auto-scroll runnable keeps reposting itself. The scroll view's touch
	 * listener clears it on any touch, which stops the scrolling for good.
	 */
	boolean flagAddressScroll = false;
	/**
	 * Rating image ids in display order. Index i maps to rating i + 1 in hashRates, and images
	 * before the rating are drawn full.
	 */
	int[] ratingViewIds = { R.id.rate0, R.id.rate1, R.id.rate2, R.id.rate3,R.id.rate4 };
	/**
	 * Maps each rating image's view id to its value from 1 to 5, so a tap on R.id.rate2 gives 3.
	 * It is filled in initDefaultValues before the listeners can fire.
	 */
	Hashtable<Integer, Integer> hashRates = new Hashtable<Integer, Integer>();
	
	/**
	 * Current scroll offset of the address auto-scroll. It grows by increase each step and returns
	 * to 0 after reaching the text height.
	 */
	private int heightLocation = 0;
	/**
	 * Kept so that onDestroy can remove a pending post of the auto-scroll from the scroll view.
	 */
	private Runnable runnable;
	/**
	 * Created in setTab only when an outlet exists. Each lifecycle method therefore checks it for
	 * null before forwarding pause, resume, destroy or save to the tab activities.
	 */
	private LocalActivityManager localActivityManager;
	private static final String TAB_STATES_KEY = "tabStates";

	/**
	 * The rating last drawn by setRatingImage, which RateDealTask sends to the server. Because
	 * setRatingImage also runs with the stored rate at start-up and after a post, this is whatever
	 * rating is on screen.
	 */
	private int userRate = 0;

	/**
	 * BaseScreenActivity's onCreate overload takes the layout. instanceState is read after
	 * initView but before initDefaultValues, since setTab inside initDefaultValues hands it to the
	 * tab activities.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.outlet_detail);
		initView(savedInstanceState);
		instanceState = savedInstanceState != null ? savedInstanceState.getBundle(TAB_STATES_KEY) : null;
		initDefaultValues();
	}

	/**
	 * Fills hashRates first because the rating listeners set up in setHeader look values up in it.
	 * With no cached outlet the screen can't be built, so it opens SplashPage and finishes.
	 * facebookInit runs on both paths.
	 */
	private void initDefaultValues() {
		
		for (int i = 0; i < ratingViewIds.length; i++)
			hashRates.put(ratingViewIds[i], (i + 1));

		if (outlet != null) {
			setHeader();
			setTab();
		} else {
			// Calling finish() in onCreate makes Android skip onStart, which would otherwise read
			// fields of the null outlet.
			Intent i = new Intent(activity, SplashPage.class);
			startActivity(i);
			this.finish();
		}
		facebookInit();
	}

	/**
	 * The outlet comes from the DataCache singleton, not from the intent extras. uiHelper gets the
	 * saved state so that a Facebook session or pending dialog call can be restored.
	 */
	private void initView(Bundle savedInstanceState) {
		
		outlet = DataCache.getInstance().getOutlet();

		scrollView = (ScrollView) findViewById(R.id.tabbing_detaildeal_location);

		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		facebook = (LoginButton) findViewById(R.id.btn_facebook_custom);
	}

	/**
	 * Sends every Facebook session state change to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Failures show an error only when the exception message is non-null and contains neither
	 * "cancel" nor "The user denied the app". A user cancelling the login therefore shows nothing.
	 * An opened session goes on to the /me request, and a closed one is ignored.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (exception != null) {
			if (exception.getMessage() != null &&
			(!exception.getMessage().contains("cancel") && !exception.getMessage().contains("The user denied the app")))
				showErrorFacebook();
		} else if (state.isOpened()) {
			loginProcessFacebook(session);
		} else if (state.isClosed()) {
		}
	}


	/**
	 * Sets the read permissions that the login button asks for. It needs the button found in
	 * initView.
	 */
	private void facebookInit() {
		facebook.setReadPermissions(Arrays.asList("user_location", "user_birthday", "user_likes", "public_profile","email"));
	}

	/**
	 * isFinishing tells the manager whether the embedded tab activities are being finished along
	 * with this one.
	 */
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		if (localActivityManager != null)
			localActivityManager.dispatchPause(isFinishing());
	}

	/**
	 * Removing the runnable stops a pending auto-scroll step from running against the scroll view
	 * after the activity is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		if (runnable != null)
			scrollView.removeCallbacks(runnable);
		if (localActivityManager != null)
			localActivityManager.dispatchDestroy(isFinishing());
	}

	/**
	 * Tab activity states go under TAB_STATES_KEY, where onCreate reads them back into
	 * instanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
		if (localActivityManager != null)
			outState.putBundle(TAB_STATES_KEY, localActivityManager.saveInstanceState());
	}

	/**
	 * Shows a Facebook-specific message when a connection exists and the no-internet message
	 * otherwise.
	 */
	private void showErrorFacebook() {
		if (InternetConnection.checkInternetConnectionOn())
			showAlert("Facebook Connect Failed");
		else
			showAlert(getString(R.string.no_internet_msg));
	}

	/**
	 * The /me request runs asynchronously, and the callback acts only when the current tab's
	 * activity is a ShareThisActivity. The post bundle from that tab feeds the native share dialog
	 * when the Facebook app supports it, and the dialog is tracked by uiHelper so that
	 * onActivityResult gets its result. Otherwise the bundle goes to FacebookConnectUtils' feed
	 * dialog. A null user shows the error alert.
	 */
	private void loginProcessFacebook(Session session) {
		// make request to the /me API
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			// callback after Graph API response with user object
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if(user!=null){

					// Each tab's content is a child activity, so the current view's context is
					// that child activity.
					Context context = tabs.getCurrentView().getContext();
					if( context instanceof ShareThisActivity){
						Bundle bundle = ((ShareThisActivity)context).getObjShare().getBundleFacebookPost();
						
						if (FacebookDialog.canPresentShareDialog(getApplicationContext(),FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
							FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(OutletDetailActivity.this)
							.setLink(bundle.getString("link"))
							.setName(bundle.getString("name"))
							.setPicture(bundle.getString("picture"))
							.setCaption(bundle.getString("caption"))
							.setDescription(bundle.getString("description"))
							.build();
							uiHelper.trackPendingDialogCall(shareDialog.present());
						} else {
							FacebookConnectUtils.getInstance().publishFeedDialog(context,bundle,OutletDetailActivity.this);
						}
					}
				}else{showErrorFacebook();}
			}
		}).executeAsync();
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		if (localActivityManager != null)
			localActivityManager.dispatchResume();
	}
	
	/**
	 * Each start opens a Flurry session, logs one event with the outlet name and the merchant
	 * description, and closes the session.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		logger.info("Get Outlet Detail Event");
		FlurryAgent.onStartSession(this, Config.FLURRY_API);
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Outlet Name", outlet.getOutletname());
		parameters.put("Brief", outlet.getMerchant().getDescription());
		FlurryAgent.onEvent("Get Outlet Detail", parameters);
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}

	/**
	 * The rating shown comes from the cached DetailDeal when there is one, otherwise from the
	 * merchant. The text limits depend on screen density: above 1.5 (for example 2.0) names get 27
	 * and addresses 50 characters, and otherwise 22 and 43.
	 */
	private void setHeader() {
		ImageView imageDetailDeal = (ImageView) findViewById(R.id.ImageViewDetailDeal);
		
		Merchant merchant = outlet.getMerchant();

		setMerchantImage(imageDetailDeal , merchant);

		setMerchantPhotoSlides(imageDetailDeal, merchant);

		int intRate = 0;
		if (DataCache.getInstance().getDetailDeal() != null)
			intRate = DataCache.getInstance().getDetailDeal().getRates();
		else
			intRate = merchant.getRates();
		setRatingImage(intRate);
		setRatingListener();
		setAddRateButtonClickListener();

		int nameLimit, addrLimit;
		if (SizeScaler.SCREEN_DENSITY > 1.5) {
			nameLimit = 27;
			addrLimit = 50;
		} else {
			nameLimit = 22;
			addrLimit = 43;
		}
		
		setOutletDescription(nameLimit);
		
		setOutletAddress(addrLimit);
		
		setOutletPhones();
	}

	/**
	 * An affiliated merchant (isAffiliation 1) with no floor or no unit name shows the outlet's
	 * location, and the same test in onClick opens the map. Otherwise the text is built from the
	 * unit and level, for example unit "12" on floor "3" gives "Unit 12 Level 3", and a floor
	 * alone gives " Level 3" with a leading space. Tapping then opens the floor plan.
	 */
	private void setOutletAddress(int addrLimit) {
		final TextView addr = (TextView) findViewById(R.id.textDescLocation);
		LinearLayout mFloor = (LinearLayout) findViewById(R.id.wrapper_floor_plan);
		LinearLayout mFloorText = (LinearLayout)findViewById(R.id.wrapper_floor_plan_text);
		
		addr.getLayoutParams().width = SizeScaler.getTextMerchantDescWidth() - 10;
		String location = "";
		if(outlet.getMerchant().getIsAffiliation() == 1 && (outlet.getFloor() == null || StringHelpers.isNull(outlet.getFloorUnitName()))) 
			location = outlet.getLocation();
		else{
			if(!StringHelpers.isNull(outlet.getFloorUnitName())) location = "Unit "+outlet.getFloorUnitName();
			if(outlet.getFloor() != null && !StringHelpers.isNull(outlet.getFloor().getFloorName())) location += " Level "+outlet.getFloor().getFloorName();
		}
		// Text longer than the limit starts the auto-scroll, which steps down the text and wraps
		// to the top, for the reader to see the rest.
		if (location.length() > addrLimit) {
			addr.setText(location);	
			flagAddressScroll = true;
			runnable = new Runnable() {

				@Override
				public void run() {
					if(flagAddressScroll){
						// Once the offset reaches the text's height, it scrolls to the bottom and
						// restarts from 0 on the next step.
						if(heightLocation >= ((TextView)findViewById(R.id.textDescLocation)).getHeight()){
							scrollView.scrollTo(0,((TextView)findViewById(R.id.textDescLocation)).getHeight());
							heightLocation = 0;
						}
						else
						{
							scrollView.scrollTo(0, heightLocation);
							heightLocation = heightLocation + increase;
						}
						scrollView.postDelayed(runnable, duration);
					}
				}
			};
			scrollView.postDelayed(runnable, duration);
		} else {
			flagAddressScroll = false;
			addr.setText(location);
		}
		
		// A final copy of the address for the anonymous listener, since location is reassigned
		// above.
		final String locationForMap = location;
		final OnClickListener onClickListener = new OnClickListener() {
			public void onClick(View v) {

				if(outlet.getMerchant().getIsAffiliation() == 1 && (outlet.getFloor() == null || StringHelpers.isNull(outlet.getFloorUnitName()))) 
					showMap();
				else
					showFloorPlan();
			}

			// Passes the coordinates, merchant name, address text and activePage to the map
			// screen.
			private void showMap() {
				Intent intent = new Intent(activity,MapOutletActivity.class);
				intent.putExtra("latitude", outlet.getLatitude());
				intent.putExtra("longitude",outlet.getLongtitude());
				intent.putExtra("name", outlet.getMerchant().getMerchantName());
				intent.putExtra("location", locationForMap);
				intent.putExtra("activePage", activePage);
				startActivity(intent);
			}
		};
		addr.setOnClickListener(onClickListener);
		mFloor.setOnClickListener(onClickListener);
		mFloorText.setOnClickListener(onClickListener);
		ImageView arrow = (ImageView)findViewById(R.id.ImageIconArrow);
		arrow.setOnClickListener(onClickListener);
		
		// Any touch stops the auto-scroll. The press start time is kept per listener instance, so
		// the tap test measures down to up on this view only.
		OnTouchListener onTouchListener =  new OnTouchListener() {
			
			private long startClickTime;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				flagAddressScroll = false;
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startClickTime = Calendar.getInstance().getTimeInMillis();
					break;
				case MotionEvent.ACTION_UP:
					long clickDuration = Calendar.getInstance().getTimeInMillis()- startClickTime;
					// A press released within 500 ms counts as a tap and is handled as a click on
					// the address. Returning true consumes all events, so the scroll view does not
					// scroll under the finger.
					if (clickDuration < MAX_CLICK_DURATION)
						onClickListener.onClick(v);
					
					break;
				default:
					break;
				}

				return true;
			}
		};
		scrollView.setOnTouchListener(onTouchListener);
	}
	
	/**
	 * Starts ShowFloorPlanWithPinPointAsyncTask with this outlet and passes its floor as the
	 * task's parameter.
	 */
	private void showFloorPlan() {
		AsynctaskUtils.executeAsyncTaskParallel(new ShowFloorPlanWithPinPointAsyncTask(this,outlet), outlet.getFloor());
	}

	/**
	 * A name longer than the limit is cut and given "..." and a 14dip text size. For example, a
	 * 30-character name with limit 27 shows its first 27 characters plus "...". The width is
	 * SizeScaler's merchant text width minus 10.
	 */
	private void setOutletDescription(int nameLimit) {
		TextView desc = (TextView) findViewById(R.id.textDescMerchantInfo);

		desc.getLayoutParams().width = SizeScaler.getTextMerchantDescWidth() - 10;
		String merchantName = outlet.getMerchant().getMerchantName();
		if (merchantName.length() > nameLimit) {
			desc.setText(merchantName.substring(0, nameLimit) + "...");
			desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		} else {
			desc.setText(merchantName);
		}
	}

	/**
	 * Uses the service-unavailable title whatever the message is, including for Facebook errors.
	 */
	public void showAlert(String error) {

		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.service_unavail_title)
		.setMessage(error)
		.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg,
					int sumthin) {
				try {
					dlg.dismiss();
				} catch (Exception e) {

				}

			}
		}).show();

	}

	/**
	 * The extension row appears only for a non-empty ext1, and the "more" link only when phone2 or
	 * phone3 is non-empty. An empty primary phone is shown as "-". Tapping it then does nothing,
	 * because the listener checks the outlet's phone again rather than the text shown.
	 */
	private void setOutletPhones() {
		TextView phone = (TextView) findViewById(R.id.textDescPhone);
		TextView moreText = (TextView) findViewById(R.id.textMorePhone);
		String phDetail = outlet.getPhone();
		
		if(outlet.getExt1()!=null && !outlet.getExt1().equalsIgnoreCase("")){
			LinearLayout linearExt=(LinearLayout)findViewById(R.id.outlet_detail_linear_ext);
			linearExt.setVisibility(View.VISIBLE);
			TextView tvExt=(TextView)findViewById(R.id.outlet_detail_tvExt);
			tvExt.setText(outlet.getExt1());
		}
		
		if ((outlet.getPhone2() != null && !outlet.getPhone2().equalsIgnoreCase("")) || (outlet.getPhone3()!=null && !outlet.getPhone3().equalsIgnoreCase("")))
			moreText.setVisibility(View.VISIBLE);
			
		if (StringHelpers.isNull(phDetail))
			phDetail = "-";
		
		phone.setText(phDetail);
		
		phone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (!StringHelpers.isNull(outlet.getPhone())) {
					new AlertDialog.Builder(OutletDetailActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Confirm")
					.setMessage(
							"Are you sure want to call: "
									+ outlet.getPhone())
					.setNeutralButton("Cancel",
							new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dlg, int which) {
							dlg.dismiss();
						}
					}).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dlg,
								int sumthin) {
							try {
								callContact(
										outlet
										.getMerchant()
										.getMerchantName(),
										outlet
										.getPhone());

								dlg.dismiss();
							} catch (Exception e) {
								// Placing the call can throw, so the failure is logged and the
								// user gets a toast instead of a crash.
								logger.error("Call Failed", e);
								dlg.dismiss();
								Toast.makeText(OutletDetailActivity.this, "Unable to place the call", Toast.LENGTH_LONG).show();
							}

						}
					}).show();
				}
			}
		});
		
		// Opens a non-cancelable dialog that closes only through its close button or a tap on a
		// number. The second number and both extensions are shown only when non-empty, and each
		// tapped number goes straight to callContact without a confirmation.
		moreText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				final Dialog dialog = new Dialog(OutletDetailActivity.this,android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(R.layout.tabbing_detaildeal_telephones);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				
				TextView tel1 = (TextView) dialog.findViewById(R.id.textTel1);
				TextView tel2 = (TextView) dialog.findViewById(R.id.textTel2);
				TextView ext1 = (TextView) dialog.findViewById(R.id.textExt1);
				TextView ext2 = (TextView) dialog.findViewById(R.id.textExt2);
				
				String telNumber1 = outlet.getPhone2();
				String telNumber2 = outlet.getPhone3();
				String ext_1 = outlet.getExt2();
				String ext_2 = outlet.getExt3();
				tel1.setText(telNumber1);
				
				if(telNumber2!=null && !telNumber2.equalsIgnoreCase("")){
					tel2.setText(telNumber2);
					tel2.setVisibility(View.VISIBLE);
				}
				
				if(ext_1!=null && !ext_1.equalsIgnoreCase("")){
					ext1.setText("ext.   "+ext_1);
					ext1.setVisibility(View.VISIBLE);
				}
				
				if(ext_2!=null && !ext_2.equalsIgnoreCase("")){
					ext2.setText("ext.   "+ext_2);
					ext2.setVisibility(View.VISIBLE);
				}
				
				imgBtnclose = (ImageButton) dialog.findViewById(R.id.telephones_close);
				imgBtnclose.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				tel1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						callContact(outlet.getMerchant().getMerchantName(),telNumber1);
						dialog.dismiss();
					}
				});
				
				tel2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						callContact(outlet.getMerchant().getMerchantName(),telNumber2);
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
			
		});
	}

	/**
	 * Posting needs a prior tap on a rating image, which sets flag, and a connection that
	 * checkInternetConnectionOn confirms. Without a tap, an alert asks the user to pick a rating
	 * first.
	 */
	private void setAddRateButtonClickListener() {
		Button addRate=(Button)findViewById(R.id.addrate);
		addRate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (flag)
				{
			 	   if (InternetConnection.checkInternetConnectionOn(activity, 0))
					AsynctaskUtils.executeAsyncTaskParallel(new RateDealTask(activity));
				}else
				{
					new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.rating_req_title)
					.setMessage(R.string.rating_req_msg)
					.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dlg,
								int sumthin) {
							try {
								dlg.dismiss();
							} catch (Exception e) {

							}

						}
					}).show();
				}

			}
		});
	}

	/**
	 * Looks for deal<merchantId>_picture3 to _picture7 (i + 3 for i from 0 to 4), the names the
	 * gallery download gives, and stops at the first file that exists.
	 */
	private boolean isAnyMerchantImageExist(Merchant merchant) {

		boolean z = true;

		for (int i = 0; i < 5; i++) {
			String fileName = String.format("%sdeal%s_picture%d", Config.PATH_UNZIPPED, merchant.getMerchantId(),(i + 3));

			File file = new File(fileName);

			if (file.exists())
				return z;
		}
		z = false;

		return z;
	}

	/**
	 * The behaviour is fixed once, when the header is set up. With a connection, a tap runs
	 * LoadImage to fetch the gallery. Offline, a tap opens TapImageActivity if a cached gallery
	 * file exists, and otherwise shows "No Image Available".
	 */
	private void setMerchantPhotoSlides(ImageView imageDetailDeal, final Merchant merchant) {
		if (InternetConnection.checkInternetConnectionOn(activity, 1)) {
			imageDetailDeal.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AsynctaskUtils.executeAsyncTaskParallel(new LoadImage(activity));
				}
			});
		} else {
			if (isAnyMerchantImageExist(merchant)) {
				imageDetailDeal.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						activity.startActivity(new Intent(activity,TapImageActivity.class));
					}
				});
			} else {
				imageDetailDeal.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						new AlertDialog.Builder(activity)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage("No Image Available")
						.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dlg,
									int sumthin) {
								try {
									dlg.dismiss();
								} catch (Exception e) {
								}

							}
						}).show();
					}
				});
			}
		}
	}

	/**
	 * Decodes the merchant<id>_picture2 file off the UI thread. A null bitmap, for example when
	 * the file is absent, leaves the layout's default image in place.
	 */
	private  void setMerchantImage(final ImageView imageDetailDeal, final Merchant merchant) {
		AsynctaskUtils.executeAsyncTaskParallel(new AsyncTask<Void, Void, Bitmap>(){
			@Override
			protected Bitmap doInBackground(Void... params) {
				
				return ImageUtils.getImageDecodeFileFromMediaCard(Config.PATH_UNZIPPED + "merchant"+ merchant.getMerchantId() + "_picture2");
			}
			
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) 
					imageDetailDeal.setImageBitmap(bitmap);
			}
		});
	}

	/**
	 * Each listener maps the tapped view's id to its value through hashRates, so tapping the third
	 * image draws three full images and sets userRate to 3.
	 */
	private void setRatingListener() {
		for (int i = 0; i < ratingViewIds.length; i++) {
			ImageView imgRate1 = (ImageView) findViewById(ratingViewIds[i]);
			imgRate1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					flag=true;
					setRatingImage(hashRates.get(((ImageView) v).getId()));
				}
			});
		}
	}

    /**
     * Images at indices below the rating are drawn full and the rest empty. For example, 3 fills
     * indices 0 to 2, 0 leaves all five empty, and anything above 5 fills all. The app type
     * "InphoMall" uses stars and other types use jugs. The count label is refreshed from the
     * merchant each time.
     */
    private void setRatingImage(int rating){
    	 userRate=rating;
    	for(int i=0;i<ratingViewIds.length;i++){
	      	 ImageView rateImg0=(ImageView)findViewById(ratingViewIds[i]);
				Bitmap rate0 = null;
				if("InphoMall".equalsIgnoreCase(Config.APP_TYPE))
					rate0=ImageUtils.getImageDecodeResource(getResources(),i<rating ? R.drawable.star_full_detail : R.drawable.empty_star_list_detail);
			    else
			    	rate0=ImageUtils.getImageDecodeResource(getResources(),i<rating ? R.drawable.beer_jug_full : R.drawable.beer_jug_empty);
			    rateImg0.setImageBitmap(rate0);
    	   }
    	
    	TextView numofrate=(TextView) findViewById(R.id.textNumOfRate);
		numofrate.setText(""+outlet.getMerchant().getNumOfRate());
    }
	
    /**
     * Runs on RateDealTask's background thread. It writes the server's rate and count strings into
     * every DealDetail row of this outlet, then parses them into the in-memory merchant. A
     * non-numeric string throws NumberFormatException, which doInBackground turns into "01" after
     * the DealDetail rows are already written.
     */
    private void updateRate(String updatedrate,String numofrate) {
    	DealDetailRepository dealDetailRepository=new DealDetailRepository(activity);
    	dealDetailRepository.open();
    	ArrayList<DealDetail> deal = dealDetailRepository.getDealDetailListByOutletId(outlet.getId());
    	if(deal!=null && deal.size()>0)
    	{
			for (DealDetail aDealDetail : deal) 
			{
				aDealDetail.setRate(updatedrate);
				aDealDetail.setNumofrate(numofrate);
				dealDetailRepository.updateRate(aDealDetail);
			}
    	}
		dealDetailRepository.close();
		
		outlet.getMerchant().setRates(Integer.parseInt(updatedrate));
		outlet.getMerchant().setNumOfRate(Integer.parseInt(numofrate));
		
		MerchantRepository merchantRepo = new MerchantRepository(activity);
		merchantRepo.open();
		// Only the stored merchant's rating and count change: the outlet's merchant holds none of
		// its outlets, category, discount or brief.
		Merchant merchant = merchantRepo.getMerchant(outlet.getMerchant().getMerchantId());
		if (merchant != null) {
			merchant.setRates(outlet.getMerchant().getRates());
			merchant.setNumOfRate(outlet.getMerchant().getNumOfRate());
			merchantRepo.updateMerchant(merchant);
		}
		merchantRepo.close();
	}

	/**
	 * Builds the four tabs. With singleMode false, the manager keeps the tab activities alive side
	 * by side. dispatchCreate must run before tabs.setup so that the saved states reach them.
	 * Promo, Outlet and Share get the caller's activePage extra, and Review gets none. Heights and
	 * backgrounds are set after all the tabs are added, because only then do their indicator views
	 * exist.
	 */
	private void setTab() {
		Intent intent;
		final LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, false);
		localActivityManager = mLocalActivityManager;
		
		tabs = (TabHost) findViewById(R.id.tabhostDetaiLDeal);
		mLocalActivityManager.dispatchCreate(instanceState);
		tabs.setup(mLocalActivityManager);

		TabHost.TabSpec tspec1 = tabs.newTabSpec("Promo");
		tspec1.setIndicator(TabHelper.createTabView(this, "Promo"));
		intent = new Intent().setClass(this, DetailDealActivity.class);
		intent.putExtra("activePage", getIntent().getStringExtra("activePage"));
		tspec1.setContent(intent);
		tabs.addTab(tspec1);

		TabHost.TabSpec tspec2 = tabs.newTabSpec("Outlet");
		tspec2.setIndicator(TabHelper.createTabView(this, "Outlet"));
		intent = new Intent().setClass(this, PubActivity.class);
		intent.putExtra("activePage", getIntent().getExtras().getString("activePage"));
		tspec2.setContent(intent);
		tabs.addTab(tspec2);

		TabHost.TabSpec tspec3 = tabs.newTabSpec("Review");
		tspec3.setIndicator(TabHelper.createTabView(this, "Review"));
		intent = new Intent().setClass(this, ReviewsActivity.class);
		tspec3.setContent(intent);
		tabs.addTab(tspec3);

		TabHost.TabSpec tspec4 = tabs.newTabSpec("Share");
		tspec4.setIndicator(TabHelper.createTabView(this, "Share"));
		intent = new Intent().setClass(this, ShareThisActivity.class);
		
		intent.putExtra("activePage", getIntent().getStringExtra("activePage"));
		tspec4.setContent(intent);
		tabs.addTab(tspec4);

		/* Set First Active Tab */
		tabs.setCurrentTab(0);

		final int hTitleTab = new SizeScaler(getResources()).getHomeTabHeight();
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			tabs.getTabWidget().getChildAt(i).getLayoutParams().height = hTitleTab;
			tabs.getTabWidget().getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbar_background));
		}

	}

	/**
	 * Gives other code access to this screen's Facebook lifecycle helper.
	 */
	public UiLifecycleHelper getUiHelper() {
		return uiHelper;
	}
	
	/**
	 * Deletes any cached deal<id>_picture3 to _picture7 files before LoadImage posts, so the
	 * existence check afterwards finds only files present after the new request.
	 */
	private void removeImageMerchantExists(String merchantId) {
		for (int i = 0; i < 5; i++) {
			String fileName = String.format("%sdeal%s_picture%d", Config.PATH_UNZIPPED, merchantId,(i + 3));
			File file = new File(fileName);
			if (file.exists())
				ImageUtils.deleteFileFromMediaCard(String.format("%sdeal%s_picture%d",Config.PATH_UNZIPPED, merchantId, (i + 3)));
		}
	}
	
	/**
	 * As the Merchant overload, by the merchant's id: the deal<id>_picture3 to _picture7 files.
	 */
	private boolean isAnyMerchantImageExist(String merchantId) {

		boolean z = true;

		for (int i = 0; i < 5; i++) {
			String fileName = String.format("%sdeal%s_picture%d", Config.PATH_UNZIPPED, merchantId,(i + 3));

			File file = new File(fileName);

			if (file.exists())
				return z;

		}
		z = false;

		return z;
	}
	
	/**
	 * For each deal, copies its rates onto the first entry with the same id, compared
	 * case-insensitively, in each of five cached lists, and skips lists that are null. The break
	 * stops at that first match in each list, and the cost grows with the number of deals times
	 * the list sizes.
	 */
	public void updateAllDeal(ArrayList<Deal> dealList) {
		for (Deal aDeal : dealList) {
			if (DataCache.getInstance().getAllDealList() != null) {
				for (int i = 0; i < DataCache.getInstance().getAllDealList().size(); i++) {
					if (aDeal.getId().equalsIgnoreCase(DataCache.getInstance().getAllDealList().get(i).getId())) {
						DataCache.getInstance().getAllDealList().get(i).setRates(aDeal.getRates());
						break;
					}
				}
			}
			if (DataCache.getInstance().getAllCouponList() != null) {
				for (int i = 0; i < DataCache.getInstance().getAllCouponList().size(); i++) {
					if (aDeal.getId().equalsIgnoreCase(DataCache.getInstance().getAllCouponList().get(i).getId())) {
						DataCache.getInstance().getAllCouponList().get(i).setRates(aDeal.getRates());
						break;
					}
				}
			}
			if (DataCache.getInstance().getAllCouponRateList() != null) {
				for (int i = 0; i < DataCache.getInstance().getAllCouponRateList().size(); i++) {
					if (aDeal.getId().equalsIgnoreCase(DataCache.getInstance().getAllCouponRateList().get(i).getId())) {
						DataCache.getInstance().getAllCouponRateList().get(i).setRates(aDeal.getRates());
						break;
					}
				}
			}
			if (DataCache.getInstance().getAllDealRateList() != null) {
				for (int i = 0; i < DataCache.getInstance().getAllDealRateList().size(); i++) {
					if (aDeal.getId().equalsIgnoreCase(DataCache.getInstance().getAllDealRateList().get(i).getId())) {
						DataCache.getInstance().getAllDealRateList().get(i).setRates(aDeal.getRates());
						break;
					}
				}
			}
			if (DataCache.getInstance().getAllDealSearchList() != null) {
				for (int i = 0; i < DataCache.getInstance().getAllDealSearchList().size(); i++) {
					if (aDeal.getId().equalsIgnoreCase(DataCache.getInstance().getAllDealSearchList().get(i).getId())) {
						DataCache.getInstance().getAllDealSearchList().get(i).setRates(aDeal.getRates());
						break;
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Opens HomeScreenActivity before the default back handling finishes this screen, so going
	 * back always lands on the home screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(activity, HomeScreenActivity.class);
		startActivity(intent);
		super.onBackPressed();
	}
	
	/**
	 * Builds a tel: URI and uses ACTION_CALL, which dials at once rather than opening the dialer.
	 * That needs the CALL_PHONE permission, and a refusal throws to the caller.
	 */
	private void callContact(String merchantName,String telephoneNumber) {
		Calling call = new Calling();
		call.name = merchantName;
		call.phone = telephoneNumber;
		String number = "tel:" + (call.phone);
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
		startActivity(callIntent);
	}
	
	/**
	 * Forwards results to uiHelper so that a share dialog tracked in loginProcessFacebook can
	 * report back. Errors are filtered like login errors, and a completed share shows a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall,Exception error, Bundle data) {
				if(error.getMessage() != null && !error.getMessage().contains("cancel") && !error.getMessage().contains("The user denied the app"))
					showErrorFacebook();
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data){
				Toast.makeText(OutletDetailActivity.this,getString(R.string.posted_facebook),Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Posts userRate for this merchant and, on server code "00", updates the local data and
	 * refreshes deals before onPostExecute shows the outcome.
	 */
	private class RateDealTask extends ProgressAsyncTask<Void, Void, String> {

		/**
		 * The server's result code, set in the background and read in onPostExecute. It stays ""
		 * if an exception comes before the parse.
		 */
		String errCode = "";

		public RateDealTask(Context context) {
			super(context);
		}
		
		/**
		 * Returns "00" whenever no exception occurs, even for a server rejection. "01" means an
		 * exception, and onPostExecute then uses errCode to tell success from rejection.
		 */
		@Override
		protected String doInBackground(Void... args) {
			try{
				
				FlurryAgent.onStartSession(_context, Config.FLURRY_API);
				String xmlFile = XMLPost.post(Config.URL_ROOT
						+ Constants.URL_ADD_RATE, XMLRequest.rateDeal(
								outlet.getMerchant().getMerchantId(),
								String.valueOf(userRate)));
				
				GenericHandler handler = new GenericHandler();
				DataParser.parse(handler, xmlFile);
				
				errCode = handler.getErrorCode();
				
				
				if (errCode.equals("00")) {
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("Merchant", outlet.getMerchant().getMerchantName());
					parameters.put("Floor Unit", outlet.getFloorUnitId());
					FlurryAgent.onEvent("Add Rate", parameters);
					
					updateRate(handler.getUpdatedrate(),handler.getNumofrate());
					
					// Offline, deals are reloaded from the database only. With deals stored, only
					// changes since AppProfile.FETCHTIME are fetched, and an empty reply leaves
					// the database as it is. With an empty table, a new fetch time is saved and
					// every deal, coupon, category and floor is fetched and added.
					if(!InternetConnection.checkInternetConnectionOn(OutletDetailActivity.this,1)){
						GetCommonMenu().getAllDealFromDb();
					}else{
						DealsRepository dealsRepo = new DealsRepository(OutletDetailActivity.this);
						if(dealsRepo.isnotEmpty()){
							String xmlFile1 = XMLPost.post(Config.URL_ROOT + Constants.URL_ALL_DEAL,XMLRequest.updatedAllDeals(AppProfile.FETCHTIME));

							DealListHandler DealHandler = new DealListHandler();
							DataParser.parse(DealHandler, xmlFile1);
							if (DealHandler.getDealList().size() == 0 && DealHandler.getCouponList().size() == 0) {
								GetCommonMenu().getAllDealFromDb();
							} else {
								/*
								 * Insert into database
								 */
								new FavoritesRepository(OutletDetailActivity.this).updateAllDeals(DealHandler.getDealList());
								new DealsRepository(OutletDetailActivity.this).updateAllDeals(DealHandler.getDealList());
								new DealsRepository(OutletDetailActivity.this).updateAllDeals(DealHandler.getCouponList());
								new CategoryRepository(OutletDetailActivity.this).AddAllCategory(DealHandler.getCategoryList());
								new FloorRepository(OutletDetailActivity.this).AddAllFloor(DealHandler.getFloorList());
								GetCommonMenu().getAllDealFromDb();
							}
						}else{
							Timestamp fetchTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
							new AppProfileRepository(OutletDetailActivity.this).updateFetchTime(fetchTime.toString());
							String xmlFile1 = XMLPost.post(Config.URL_ROOT + Constants.URL_ALL_DEAL,XMLRequest.allDeals(fetchTime));
							DealListHandler DealListHandler1 = new DealListHandler();
							DataParser.parse(DealListHandler1, xmlFile1);
	
							/*
							 * Insert into database
							 */
							new DealsRepository(OutletDetailActivity.this).addAllDeals(DealListHandler1.getDealList(),DealListHandler1.getCouponList());
							new CategoryRepository(OutletDetailActivity.this).AddAllCategory(DealListHandler1.getCategoryList());
							new FloorRepository(OutletDetailActivity.this).AddAllFloor(DealListHandler1.getFloorList());
							GetCommonMenu().getAllDealFromDb();
						}
					}
				}
				FlurryAgent.onEndSession(_context);
				return "00";
				
			}catch (Exception e) {
				logger.error("Rate Failed", e);
				return "01";
			}
		}

		/**
		 * Redraws the rating from the merchant, which holds the server's rate after success and
		 * the old value otherwise, so the user's tapped selection is replaced. On "00", one
		 * broadcast per deal detail of this outlet carries the new rate, plus a second one for
		 * InphoMall builds. "60" shows the already-rated dialog, and any other code or an
		 * exception shows service unavailable.
		 */
		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			int intRate = outlet.getMerchant().getRates();

			if (!OutletDetailActivity.this.isFinishing()) {

				setRatingImage(intRate);
				if(result.equals("00")){
					if(errCode.equals("00")){
						DealDetailRepository dealDetailRepository=new DealDetailRepository(activity);
						dealDetailRepository.open();
						ArrayList<DealDetail> deal = dealDetailRepository.getDealDetailListByOutletId(outlet.getId());
						if(deal!=null && deal.size()>0)
						{
							for(DealDetail aDealDetail : deal){
								Intent couponReceiver = new Intent();
								couponReceiver.putExtra(activity.getResources().getString(R.string.couponID), aDealDetail.getId());
								couponReceiver.putExtra("rates", intRate);
								couponReceiver.putExtra("action", "actionRate");
								couponReceiver.setAction(activity.getResources().getString(R.string.receiverCoupon));
								sendBroadcast(couponReceiver);

								if("InphoMall".equalsIgnoreCase(Config.APP_TYPE)){
									Intent rateReceiver = new Intent();
									rateReceiver.putExtra(activity.getResources().getString(R.string.couponID), aDealDetail.getId());
									rateReceiver.putExtra("rates", intRate);
									rateReceiver.putExtra("action", "actionRate");
									rateReceiver.setAction(activity.getResources().getString(R.string.receiverRate));
									sendBroadcast(rateReceiver);
								}
							}
						}
						dealDetailRepository.close();
						new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.rate_success_title)
						.setMessage(R.string.rate_success_msg)
						.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg,int sumthin) {
								try {
									dlg.dismiss();
								} catch (Exception e) {

								}

							}
						}).show();	
					}else if(errCode.equals("60")){
						new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.already_rate_title)
						.setMessage(R.string.already_rate_msg)
						.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg,int sumthin) {
								try {
									dlg.dismiss();
								} catch (Exception e) {

								}

							}
						}).show();	
					}else {
						CommonUtils.alertServiceUnavailable(activity);
					}
				}else{
					CommonUtils.alertServiceUnavailable(activity);	
				}
			}
		}

	}

	/**
	 * Finds the merchant id from the cached DetailDeal, or failing that the cached merchant,
	 * clears the old gallery files and posts the tap-image request. The post's return value is not
	 * used.
	 */
	private class LoadImage extends ProgressAsyncTask<Void, Void, String> {
		
		/**
		 * Set in doInBackground and read in onPostExecute to check for gallery files.
		 */
		private String merchantID;
		public LoadImage(Context context) {
			super(context);
		}

		protected String doInBackground(Void... params) {
			try {
				merchantID = DataCache.getInstance().getDetailDeal() != null ? DataCache.getInstance().getDetailDeal().getMerchantId()
						: DataCache.getInstance().getMerchant().getMerchantId();
				
				removeImageMerchantExists(merchantID);

				XMLPost.post(Config.URL_ROOT + Constants.URL_GET_TAP_IMG, XMLRequest.getTapImage(merchantID));
				return "00";
			} catch (Exception e) {
				logger.error("Load Image", e);
			}
			return "01";
		}

		/**
		 * On success, TapImageActivity opens only if a gallery file now exists. On failure, the
		 * dialog's OK button still opens TapImageActivity after dismissing.
		 */
		protected void onPostExecute(String result) {

			dismissProgressDialog();
			if (!OutletDetailActivity.this.isFinishing()) {

				if (result.equals("00")) {
					if (isAnyMerchantImageExist(merchantID))
						activity.startActivity(new Intent(activity,TapImageActivity.class));

				} else {
					new AlertDialog.Builder(OutletDetailActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.service_unavail_title)
					.setMessage(R.string.service_unavail_msg)
					.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg,
								int sumthin) {
							try {
								dlg.dismiss();
								activity
								.startActivity(new Intent(
										activity,
										TapImageActivity.class));
							} catch (Exception e) {

							}

						}
					}).show();
				}
			}
		}
	}

}
