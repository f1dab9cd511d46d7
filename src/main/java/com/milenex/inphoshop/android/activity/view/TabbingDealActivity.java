/*
 * Shows the detail screen for the deal cached in DataCache: a header with the deal picture, stars,
 * merchant name, address and phones, above a TabHost whose four tabs host child activities through
 * a LocalActivityManager. onCreate builds the Facebook UiLifecycleHelper first, then reads the
 * saved tab state, then fills the header and the tabs, and the lifecycle callbacks forward resume,
 * pause, destroy and save to both helpers. Rating works through shared fields: star taps set flag
 * and userRate, RateDealTask posts userRate, stores the returned average in the deal and the
 * database and refreshes cached deal data, and UpdateStars redraws the stars from the database on
 * each resume. Once a Facebook session opens, the content of the Share tab is shared. Address taps
 * open a floor plan or a map depending on Config.APP_TYPE, which the class compares
 * case-insensitively against one fixed type string throughout.
 */
package com.milenex.inphoshop.android.activity.view;

import android.annotation.SuppressLint;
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
import android.widget.TabHost.TabSpec;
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
import com.milenex.inphoshop.android.activity.view.dialog.ListOutletDialog;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Calling;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.DealDetail;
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
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;

public class TabbingDealActivity extends BaseScreenActivity {

    /**
     * Forwards this activity's lifecycle and results to the Facebook SDK. It is created in
     * initView and used without null checks by every lifecycle method, so initView must run first
     * in onCreate.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Every session state change the SDK reports is routed to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            TabbingDealActivity.this.onSessionStateChange(session, state, exception);
        }
    };

    private LoginButton facebook;
    private TabHost tabs;
    /**
     * The deal on screen, taken from DataCache in initDefaultValues. It stays null when no deal is
     * cached, in which case the activity goes to the splash page and finishes.
     */
    DealDetail deal = null;
    private Runnable runnable;
    private ScrollView scrollView;
    private LinearLayout wAddress;
    private LinearLayout wAddressText;
    boolean isNewInstance = true;
    private ImageButton imgBtnclose;
    /**
     * Delay in milliseconds between steps of the address marquee set up in setHeaderDeal.
     */
    private final int duration = 500;
    /**
     * Pixels the address scrolls per marquee step; with duration this comes to 10 px per second.
     */
    private final int increase =  5;
    /**
     * Set once the user taps any star. Until then the add-rate button shows a rating-required
     * alert instead of posting.
     */
    boolean flag = false;
    /**
     * True while the long-address marquee runs. Any touch on the scroll view clears it, and the
     * runnable then stops reposting itself.
     */
    boolean flagAddressScroll = false;

    /**
     * Star views from left to right. hashRates maps each id to its star count, so rate0 gives 1
     * and rate4 gives 5.
     */
    int[] ratingViewIds = new int[] { R.id.rate0 , R.id.rate1 , R.id.rate2, R.id.rate3, R.id.rate4 };
    Hashtable<Integer, Integer> hashRates = new Hashtable<Integer, Integer>();
    /**
     * Current marquee offset in pixels, reset to 0 once it reaches the height of the address text.
     */
    private int heightLocation = 0;
    private WeakReference<UpdateStars> updateStarsRef;
    /**
     * Saved states of the tab child activities, handed to LocalActivityManager.dispatchCreate in
     * setTab.
     */
    Bundle instanceState;
    private static final String TAB_STATES_KEY = "tabStates";
    /**
     * Hosts the tab child activities. It is null until setTab runs, which is why the lifecycle
     * methods check it.
     */
    private LocalActivityManager tabActivityManager;
    /**
     * Star count last drawn by setRatingImage; it is also the value RateDealTask posts.
     */
    private int userRate = 0;

    public UiLifecycleHelper getUiHelper() {
        return this.uiHelper;
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        if (tabActivityManager != null)
            tabActivityManager.dispatchResume();

        // Each resume starts a fresh UpdateStars, so coming back from another screen redraws the
        // stars from the rate and count stored in the database for this deal.
        this.updateStarsRef = new WeakReference<TabbingDealActivity.UpdateStars>(new UpdateStars(TabbingDealActivity.this, deal));
        if (this.updateStarsRef.get() != null) {
            AsynctaskUtils.executeAsyncTaskParallel(this.updateStarsRef.get());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        if (tabActivityManager != null)
            tabActivityManager.dispatchPause(isFinishing());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        // Drops any pending marquee step so the runnable no longer touches views after destroy.
        if (runnable != null)
            scrollView.removeCallbacks(runnable);
        if (tabActivityManager != null)
            tabActivityManager.dispatchDestroy(isFinishing());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        if (tabActivityManager != null) {
            // Child activity states go under TAB_STATES_KEY and are read back in onCreate.
            outState.putBundle(TAB_STATES_KEY, tabActivityManager.saveInstanceState());
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState, R.layout.tabbing_detaildeal);

        // Must come before initDefaultValues: it creates uiHelper and finds the scroll and address
        // views that setHeaderDeal wires.
        initView(savedInstanceState);

        // Assigned before initDefaultValues because setTab hands it to dispatchCreate. On a first
        // launch it is null.
        this.instanceState = savedInstanceState != null ? savedInstanceState.getBundle(TAB_STATES_KEY) : null;

        initDefaultValues();
    }

    private void initDefaultValues() {
        // Builds the id-to-count map used by the star click listeners, e.g. a tap on rate2 looks
        // up 3.
        for (int i = 0; i < this.ratingViewIds.length; i++) {
            hashRates.put(ratingViewIds[i], i + 1);
        }

        if (DataCache.getInstance().getDetailDeal() != null) {
            DealDetail deal = DataCache.getInstance().getDetailDeal();
            // The same deal is already shown, so this returns before rebuilding the header and
            // tabs, which also skips facebookInit.
            if (this.deal != null && this.deal.getId().equals(deal.getId())) {
                return;
            }

            this.deal = deal;

            logger.info("create deal:" + this.deal.getId());

            // setHeaderDeal reads the first outlet of the deal, so the deal needs at least one
            // outlet.
            setHeaderDeal();
            setTab();
        } else {
            // no cached deal detail, start over from the splash page
            Intent i = new Intent(this, SplashPage.class);
            startActivity(i);
            finish();
        }

        // Runs after both branches, and is skipped only by the early return above.
        facebookInit();
    }

    private void initView(final Bundle savedInstanceState) {
        scrollView = (ScrollView) findViewById(R.id.tabbing_detaildeal_location);
        wAddress = (LinearLayout) findViewById(R.id.wrapper_address);
        wAddressText = (LinearLayout) findViewById(R.id.wrapper_address_text);

        facebook = (LoginButton) findViewById(R.id.btn_facebook_custom);

        // The helper gets the same saved bundle this activity received, so the SDK sees its own
        // saved state.
        uiHelper = new UiLifecycleHelper(this, this.callback);
        uiHelper.onCreate(savedInstanceState);
    }

    /**
     * An exception whose message contains "cancel" or "The user denied the app" counts as the user
     * backing out and stays silent, and so does an exception with a null message. Any other
     * message shows an alert. Without an exception, only an opened state goes on to
     * loginProcessFacebook.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if(exception != null){
            if(exception.getMessage() != null && !exception.getMessage().contains("cancel") && !exception.getMessage().contains("The user denied the app")){
                showErrorFacebook();
            }
        } else{
            if(state.isOpened()){
                loginProcessFacebook(session);
            }
        }
    }

    /**
     * Fetches the logged-in user asynchronously, and a null user shows an error alert. Sharing
     * happens only when the current tab's child activity is ShareThisActivity, using that
     * activity's share bundle. The native share dialog is used when the SDK reports it can be
     * presented; otherwise FacebookConnectUtils opens the feed dialog.
     */
    private void loginProcessFacebook(final Session session){
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser me, Response response) {
                if(me != null) {
                    // The current tab view belongs to the tab's child activity, so its context is
                    // that activity.
                    Context context = (tabs.getCurrentView().getContext());
                    if(context instanceof ShareThisActivity){
                        Bundle bundlePost = ((ShareThisActivity)context).getObjShare().getBundleFacebookPost();
                        if(FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)){
                            FacebookDialog.ShareDialogBuilder build = new FacebookDialog.ShareDialogBuilder(TabbingDealActivity.this);
                            build.setLink(bundlePost.getString("link"))
                                    .setName(bundlePost.getString("name"))
                                    .setPicture(bundlePost.getString("picture"))
                                    .setCaption(bundlePost.getString("caption"))
                                    .setDescription(bundlePost.getString("description"));
                            FacebookDialog sharedialog = build.build();
                            // Tracking the pending call lets uiHelper report the share's outcome
                            // through onActivityResult.
                            uiHelper.trackPendingDialogCall(sharedialog.present());
                        } else{
                            FacebookConnectUtils.getInstance().publishFeedDialog(context, bundlePost, TabbingDealActivity.this);
                        }
                    }
                } else{
                    showErrorFacebook();
                }
            }
        }).executeAsync();
    }

    /**
     * Read permissions requested when the login button is used.
     */
    private void facebookInit() {
        facebook.setReadPermissions(Arrays.asList("user_location", "user_birthday", "user_likes", "public_profile", "email"));
    }

    /**
     * Chooses the message by connectivity: a generic failure text when online, the no-internet
     * text otherwise.
     */
    private void showErrorFacebook(){
        if (InternetConnection.checkInternetConnectionOn()) {
            showAlert("Facebook Connect Failed");
        } else{
            showAlert(getString(R.string.no_internet_msg));
        }
    }

    @Override
    protected void onStart() {
        super.onStart(); // Call the Activity base class onStart
        logger.info("Get Detail Event");
        // The analytics event is sent on a separate thread so that onStart does not wait for it.
        // The thread opens and closes its own session around one event carrying the deal's name,
        // brief and merchant.
        new Thread(new Runnable(){
            public void run()
            {
                FlurryAgent.onStartSession(TabbingDealActivity.this,Config.FLURRY_API);
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("Deal Name", deal.getName());
                parameters.put("Brief", deal.getBrief());
                parameters.put("Merchant", deal.getMerchantname());
                FlurryAgent.onEvent("Get Detail", parameters);
                FlurryAgent.onEndSession(TabbingDealActivity.this);
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Fills the header from this.deal and its first outlet, and wires every header listener:
     * picture, stars, add-rate, merchant name, address marquee, floor plan or map, and phones. It
     * needs a non-empty outlet list and a rate string that Float.parseFloat accepts.
     */
    private void setHeaderDeal() {
        Bitmap b_merchant = null;

        ImageView imageDetailDeal = (ImageView) findViewById(R.id.ImageViewDetailDeal);

        // The second picture is read from the unzipped folder as deal<id>_picture2. If it is
        // absent or fails to decode, the bundled deal_img is shown.
        if (!StringHelpers.isNull(deal.getPicture2()))
            b_merchant = ImageUtils.getImageDecodeFileFromMediaCard(Config.PATH_UNZIPPED + "deal" + deal.getId() + "_picture2");

        if (b_merchant == null) {
            b_merchant = ImageUtils.getImageDecodeResource(getResources(), R.drawable.deal_img);
        }

        imageDetailDeal.setImageBitmap(b_merchant);

        imageDetailDeal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the picture runs LoadImage, which fetches the merchant tap images and
                // opens TapImageActivity.
                AsynctaskUtils.executeAsyncTaskParallel(new LoadImage(TabbingDealActivity.this));
            }
        });

        // Average rate rounded to whole stars, e.g. "3.6" gives 4 and "3.4" gives 3.
        int intRate = Math.round(Float.parseFloat(deal.getRate()));

        // This also sets userRate to the rounded average, but flag stays false until a star is
        // tapped.
        setRatingImage(intRate, deal.getNumofrate());

        setRatingListener();

        Button addRate = (Button) findViewById(R.id.addrate);

        addRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a star tap first. The internet check takes 0 as its second
                // argument here.
                if(flag) {
                    if (InternetConnection.checkInternetConnectionOn(TabbingDealActivity.this, 0))
                        AsynctaskUtils.executeAsyncTaskParallel(new RateDealTask(TabbingDealActivity.this));
                } else{
                    new AlertDialog.Builder(TabbingDealActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.rating_req_title)
                            .setMessage(R.string.rating_req_msg)
                            .setNeutralButton("OK" ,new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int sumthin) {
                                    try{
                                        dlg.dismiss();

                                    }catch(Exception e){}
                                }
                            })
                            .show();
                }
            }
        });
        int nameLimit;
        int addrLimit;

        // Denser screens allow longer text: above 1.5 the name keeps 27 characters and the address
        // 50, otherwise 22 and 43.
        if (SizeScaler.SCREEN_DENSITY > 1.5){
            nameLimit = 27;
            addrLimit = 50;
        } else {
            nameLimit = 22;
            addrLimit = 43;
        }
        TextView desc = (TextView) findViewById(R.id.textDescMerchantInfo);
        desc.getLayoutParams().width = SizeScaler.getTextMerchantDescWidth() - 10;
        // A name over the limit is cut and ellipsized and shown at 14dip. For example, a
        // 30-character name on a dense screen shows its first 27 characters plus "...".
        if (deal.getMerchantname().length() > nameLimit) {
            desc.setText(deal.getMerchantname().substring(0, nameLimit) + "...");
            desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        } else{
            desc.setText(deal.getMerchantname());
        }

        TextView addr = (TextView) findViewById(R.id.textDescLocation);
        addr.getLayoutParams().width = SizeScaler.getTextMerchantDescWidth() - 10;
        final Outlet outlet = deal.getOutletList().get(0);
        String location;
        // For the tested APP_TYPE the address is built from unit and floor. For example, unit "12"
        // on floor "B1" gives "Unit 12 Level B1"; with no unit it starts at " Level", and with no
        // floor it shows "-". Other types use the outlet location with carriage returns removed.
        if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
            location = ((StringHelpers.isNull(outlet.getFloorUnitName())) ? "" : "Unit " + outlet.getFloorUnitName()) +
                            " Level " + (outlet.getFloor() != null ? outlet.getFloor().getFloorName() : "-");
        } else{
            location = deal.getOutletList().get(0).getLocation().replace("\r", "");
        }
        // Only addresses longer than addrLimit scroll. They are still set in full, and the marquee
        // starts after one duration.
        if (location.length() > addrLimit) {
            addr.setText(location);
            flagAddressScroll = true;
            runnable = new Runnable() { // Scrolls the long address text vertically, restarting at the top
                public void run() {
                    if (flagAddressScroll) {
                        // Worked example: a 60 px tall text scrolls to 0, 5, …, 55 over twelve
                        // ticks of 500 ms. The next tick scrolls to 60 and restarts from 0.
                        if (heightLocation >= ((TextView) findViewById(R.id.textDescLocation)).getHeight()) {
                            scrollView.scrollTo(0, ((TextView) findViewById(R.id.textDescLocation)).getHeight());
                            heightLocation = 0;
                        } else {
                            scrollView.scrollTo(0, heightLocation);
                            heightLocation += increase;
                        }
                        scrollView.postDelayed(runnable, duration);
                    }
                }
            };
            scrollView.postDelayed(runnable, duration);
        } else{
            flagAddressScroll = false ;
            addr.setText(location);
        }

        final ImageView arrow = (ImageView) findViewById(R.id.ImageIconArrow);
        // The same listener goes on every address view so a tap anywhere on the address opens the
        // floor plan. The other app types open the map instead.
        if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
            final String activePage = getIntent().getStringExtra("activePage");
            OnClickListener showFloorPlanOnClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFloorPlan(outlet);
                }
            };
            addr.setOnClickListener(showFloorPlanOnClickListener);
            wAddress.setOnClickListener(showFloorPlanOnClickListener);
            wAddressText.setOnClickListener(showFloorPlanOnClickListener);
            scrollView.setOnClickListener(showFloorPlanOnClickListener);
            arrow.setOnClickListener(showFloorPlanOnClickListener);
            // The scroll view consumes every touch by returning true, so its click listener is
            // never reached. A down-up pair shorter than 500 ms counts as a tap. Any touch also
            // stops the marquee, which nothing here restarts.
            OnTouchListener showFloorOnTouchListener = new OnTouchListener() {
                private static final int MAX_CLICK_DURATION = 500;
                private long startClickTime;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    flagAddressScroll = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startClickTime = Calendar.getInstance().getTimeInMillis();
                            break;

                        case MotionEvent.ACTION_UP:
                            long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                            if(clickDuration < MAX_CLICK_DURATION) {
                                showFloorPlan(outlet);
                            }
                            break;
                    }
                    return true;
                }
            };
            scrollView.setOnTouchListener(showFloorOnTouchListener);
        } else {
            OnClickListener showMapOnClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMap();
                }
            };
            addr.setOnClickListener(showMapOnClickListener);
            wAddress.setOnClickListener(showMapOnClickListener);
            wAddressText.setOnClickListener(showMapOnClickListener);
            scrollView.setOnClickListener(showMapOnClickListener);
            arrow.setOnClickListener(showMapOnClickListener);
            // Same tap detection as above, opening the map instead of the floor plan.
            OnTouchListener showMapOnTouchListener = new OnTouchListener() {
                private static final int MAX_CLICK_DURATION = 500;
                private long startClickTime;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    flagAddressScroll = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startClickTime = Calendar.getInstance().getTimeInMillis();
                            break;

                        case MotionEvent.ACTION_UP:
                            long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                            if(clickDuration < MAX_CLICK_DURATION) {
                                showMap();
                            }
                            break;
                    }
                    return true;
                }
            };
            scrollView.setOnTouchListener(showMapOnTouchListener);
        }

        final TextView phone = (TextView) findViewById(R.id.textDescPhone);
        TextView moreText = (TextView) findViewById(R.id.textMorePhone);
        // All phone details come from the first outlet only.
        String phDetail =deal.getOutletList().get(0).getPhone();

        // The first extension row is shown only when ext1 is non-empty.
        if (deal.getOutletList().get(0).getExt1() != null && !deal.getOutletList().get(0).getExt1().equalsIgnoreCase("")) {
            LinearLayout linearExt = (LinearLayout) findViewById(R.id.tabbing_detail_deal_linear_ext);
            linearExt.setVisibility(View.VISIBLE);
            TextView tvExt = (TextView) findViewById(R.id.tabbing_detail_deal_tvExt);
            tvExt.setText(deal.getOutletList().get(0).getExt1());
        }

        // The more-phones link is shown when phone2 or phone3 is non-empty.
        if ((deal.getOutletList().get(0).getPhone2() != null && !deal.getOutletList().get(0).getPhone2().equalsIgnoreCase("")) || (deal.getOutletList().get(0).getPhone3() != null && !deal.getOutletList().get(0).getPhone3().equalsIgnoreCase(""))) {
            moreText.setVisibility(View.VISIBLE);
        }

        // A missing phone shows "-". For a single outlet the click handler checks the real phone
        // again and does nothing when it is empty.
        if (StringHelpers.isNull(phDetail))
            phDetail = "-";

        phone.setText(phDetail);

        phone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A deal of several outlets lists them all to call one (CallActivity).
                if (deal.getOutletList().size() > 1) {
                    DataCache.getInstance().setListOutlets(deal.getOutletList());
                    startActivity(new Intent(TabbingDealActivity.this, CallActivity.class));
                } else if (!StringHelpers.isNull(deal.getOutletList().get(0).getPhone())) {
                    ConfirmCall(null, deal.getOutletList().get(0).getPhone());
                }
            }
        });

        moreText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so only the close button or a confirm-call choice
                // dismisses it.
                final Dialog dialog = new Dialog(TabbingDealActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(R.layout.tabbing_detaildeal_telephones);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                TextView tel1 =  (TextView) dialog.findViewById(R.id.textTel1);
                TextView tel2 =  (TextView) dialog.findViewById(R.id.textTel2);
                TextView ext1 =  (TextView) dialog.findViewById(R.id.textExt1);
                TextView ext2 =  (TextView) dialog.findViewById(R.id.textExt2);

                final String telNumber1 = deal.getOutletList().get(0).getPhone2();
                final String telNumber2 = deal.getOutletList().get(0).getPhone3();
                String ext_1 = deal.getOutletList().get(0).getExt2();
                String ext_2 = deal.getOutletList().get(0).getExt3();

                // phone2 is always set. phone3 and the two extensions appear only when non-empty,
                // with extensions prefixed "ext.".
                tel1.setText(telNumber1);
                if (telNumber2!= null && !telNumber2.equalsIgnoreCase("")) {
                    tel2.setText(telNumber2);
                    tel2.setVisibility(View.VISIBLE);
                }

                if (ext_1!= null && !ext_1.equalsIgnoreCase("")) {
                    ext1.setText("ext.   "+ext_1);
                    ext1.setVisibility(View.VISIBLE);
                }

                if (ext_2!= null && !ext_2.equalsIgnoreCase("")) {
                    ext2.setText("ext.   " + ext_2);
                    ext2.setVisibility(View.VISIBLE);
                }

                imgBtnclose = (ImageButton) dialog.findViewById(R.id.telephones_close);
                imgBtnclose.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });

                tel1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ConfirmCall(dialog, telNumber1);
                    }
                });

                tel2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ConfirmCall(dialog, telNumber2);
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Several outlets open OutletsActivity with the deal id. A single non-null outlet runs the
     * floor plan task with its floor, and the task reads this screen's activePage through the
     * override.
     */
    private void showFloorPlan(Outlet outlet) {
        // A deal of several outlets lists them instead (OutletsActivity).
        if (deal.getOutletList().size() > 1) {
            Intent intent = new Intent(this, OutletsActivity.class);
            intent.putExtra("dealid", deal.getId());
            intent.putExtra("activePage", activePage);
            startActivity(intent);
        } else if (outlet != null) {
            AsynctaskUtils.executeAsyncTaskParallel(new ShowFloorPlanWithPinPointAsyncTask(this, outlet) {
                @Override
                protected String getActivePage() {
                    return TabbingDealActivity.this.activePage;
                }
            }, outlet.getFloor());
        }
    }

    /**
     * Several outlets show ListOutletDialog. Otherwise the first outlet's coordinates and
     * location, and the merchant name, go to MapOutletActivity.
     */
    private void showMap() {
        if (deal.getOutletList().size() > 1) {
            new ListOutletDialog(this).show();
            return;
        }
        Intent intent = new Intent(TabbingDealActivity.this, MapOutletActivity.class);
        intent.putExtra("latitude",(deal.getOutletList().get(0).getLatitude()));
        intent.putExtra("longitude", (deal.getOutletList().get(0).getLongtitude()));
        intent.putExtra("name", deal.getMerchantname());
        intent.putExtra("location", (deal.getOutletList().get(0).getLocation()));
        intent.putExtra("activePage", activePage);
        startActivity(intent);
    }

    /**
     * When a phone list dialog is passed, both buttons close it as well. OK dials the number under
     * the merchant's name. A failure while dialing is logged and told in a toast.
     */
    private void ConfirmCall(final Dialog dialog,final String Phone) {
        new AlertDialog.Builder(TabbingDealActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirm")
                .setMessage("Are you sure want to call: " + Phone)
                .setNeutralButton("Cancel" ,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        if(dialog != null){
                            dialog.dismiss();
                        }
                        arg0.dismiss();
                    }
                })
                .setPositiveButton("OK" ,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {
                        try{
                            if(dialog != null){
                                dialog.dismiss();
                            }

                            callContact(deal.getMerchantname(), Phone);
                            dlg.dismiss();
                        }catch(Exception e){
                            logger.error("Call Failed", e);
                            dlg.dismiss();
                            Toast.makeText(TabbingDealActivity.this, "Unable to place the call", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .show();
    }

    /**
     * Each star tap sets flag and redraws with that star's count from hashRates, keeping the
     * current number-of-rates text.
     */
    private void setRatingListener(){
        for(int i = 0 ; i < ratingViewIds.length
                ;i++){
            final ImageView imgRate = (ImageView)findViewById(ratingViewIds[i]);

            imgRate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    flag = true;
                    setRatingImage(hashRates.get(((ImageView) v).getId()), deal.getNumofrate());
                }
            });
        }
    }

    /**
     * Draws stars 0 to rating-1 full and the rest empty, e.g. rating 3 fills rate0 to rate2. A
     * rating of 0 leaves all five empty. The icons differ by APP_TYPE. It also records rating as
     * userRate, so whatever last drew the stars (a tap, the stored average or UpdateStars) decides
     * the value RateDealTask posts.
     */
    private void setRatingImage(int rating, String numberOfRate) {
        this.userRate = rating;

        for (int i = 0; i < this.ratingViewIds.length
                ;i++) {
            ImageView rateImg = (ImageView) findViewById(ratingViewIds[i]);
            Bitmap rate;
            if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
                rate = ImageUtils.getImageDecodeResource(getResources(), (i < rating)?R.drawable.star_full_detail:R.drawable.empty_star_list_detail);
            } else{
                rate = ImageUtils.getImageDecodeResource(getResources(), (i < rating)?R.drawable.beer_jug_full:R.drawable.beer_jug_empty);
            }
            rateImg.setImageBitmap(rate);
        }

        TextView numofrate = (TextView) findViewById(R.id.textNumOfRate);

        numofrate.setText(numberOfRate);
    }

    /**
     * Called from RateDealTask's background thread. It writes the server's new average and count
     * into the in-memory deal, then saves them to the database between open and close.
     */
    private void updateRate(String updatedrate, String numofrate) {
        DealDetailRepository dealDetailRepository = new DealDetailRepository(TabbingDealActivity.this);

        deal.setRate(updatedrate);
        deal.setNumofrate(numofrate);

        dealDetailRepository.open();

        dealDetailRepository.updateRate(deal);

        dealDetailRepository.close();

    }

    /**
     * Child activities are created through this manager, and dispatchCreate gets the saved tab
     * states so they can restore after recreation. tabs.setup needs the manager because each tab's
     * content is an intent.
     */
    private void setTab() {
        LocalActivityManager mLocalActivityManager = new LocalActivityManager(this,
                false);

        tabs = (TabHost) findViewById(R.id.tabhostDetaiLDeal);
        mLocalActivityManager.dispatchCreate(this.instanceState);
        this.tabActivityManager = mLocalActivityManager;

        tabs.setup(mLocalActivityManager);
        // Tab 1 Deal Detail
        TabSpec tspec1;

        // Tab tags and labels depend on APP_TYPE: Promo and Outlet for the tested type, Deal and
        // Pub otherwise. Review and Share are fixed.
        if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
            tspec1 = tabs.newTabSpec("Promo");
        } else {
            tspec1 = tabs.newTabSpec("Deal");
        }

        if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
            tspec1.setIndicator(TabHelper.createTabView(TabbingDealActivity.this, "Promo"));
        } else {
            tspec1.setIndicator(TabHelper.createTabView(TabbingDealActivity.this, "Deal"));
        }

        Intent intent = new Intent().setClass(this,DetailDealActivity.class);
        intent.putExtra("activePage", getIntent().getStringExtra("activePage"));
        tspec1.setContent(intent);
        tabs.addTab(tspec1);

        // Tab2 Pub
        TabSpec tspec2;
        if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
            tspec2 = tabs.newTabSpec("Outlet");
        } else {
            tspec2 = tabs.newTabSpec("Pub");
        }
        if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
            tspec2.setIndicator(TabHelper.createTabView(TabbingDealActivity.this, "Outlet"));
        } else {
            tspec2.setIndicator(TabHelper.createTabView(TabbingDealActivity.this, "Pub"));
        }

        intent = new Intent().setClass(this, PubActivity.class);

        // Only this tab checks the extras before copying activePage. The Deal and Share tabs copy
        // it directly, so it may be null there.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("activePage") != null) {
            intent.putExtra("activePage", getIntent().getExtras().getString("activePage"));
        }

        tspec2.setContent(intent);
        tabs.addTab(tspec2);

        // Tab3 Review
        TabSpec tspec3 = tabs.newTabSpec("Review");
        tspec3.setIndicator(TabHelper.createTabView(TabbingDealActivity.this, "Review"));

        intent = new Intent().setClass(TabbingDealActivity.this, ReviewsActivity.class);
        tspec3.setContent(intent);
        tabs.addTab(tspec3);

        // Tab4 Share
        TabSpec tspec4 = tabs.newTabSpec("Share");
        tspec4.setIndicator(TabHelper.createTabView(TabbingDealActivity.this, "Share"));

        intent = new Intent().setClass(TabbingDealActivity.this, ShareThisActivity.class);
        intent.putExtra("activePage", getIntent().getStringExtra("activePage"));

        tspec4.setContent(intent);
        tabs.addTab(tspec4);

        // The first tab, the deal detail, opens selected.
        tabs.setCurrentTab(0);
        SizeScaler mScaler = new SizeScaler(getResources());
        int hTitleTab = mScaler.getHomeTabHeight();

        // Every tab indicator gets the scaled tab height and the same background drawable.
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.getTabWidget().getChildAt(i).getLayoutParams().height = hTitleTab;

            tabs.getTabWidget().getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbar_background));
        }

    }

    /**
     * Copies rates from each given deal into the first entry with the same id, compared ignoring
     * case, in each of the five DataCache lists: deals, coupons, coupon rates, deal rates and
     * search results. Entries after the first match in a list stay unchanged, and a deal absent
     * from a list is skipped there. Work grows with given deals times cached entries.
     */
    public void updateAllDeal(ArrayList<Deal> dealList) {
        for (Deal aDeal : dealList) {
            for (int i = 0; i < DataCache.getInstance().getAllDealList().size(); i++) {
                if (aDeal.getId().equalsIgnoreCase(DataCache.getInstance().getAllDealList().get(i).getId())) {
                    DataCache.getInstance().getAllDealList().get(i).setRates(aDeal.getRates());

                    break;
                }
            }
            for (int i = 0; i < DataCache.getInstance().getAllCouponList().size(); i++) {
                if (aDeal.getId().equalsIgnoreCase(DataCache.getInstance().getAllCouponList().get(i).getId())) {
                    DataCache.getInstance().getAllCouponList().get(i).setRates(aDeal.getRates());

                    break;
                }
            }
            for (int i = 0; i < DataCache.getInstance().getAllCouponRateList().size(); i++) {
                if (aDeal.getId().equalsIgnoreCase(DataCache.getInstance().getAllCouponRateList().get(i).getId())) {
                    DataCache.getInstance().getAllCouponRateList().get(i).setRates(aDeal.getRates());

                    break;
                }
            }
            for (int i = 0; i < DataCache.getInstance().getAllDealRateList().size(); i++) {
                if (aDeal.getId().equalsIgnoreCase(DataCache.getInstance().getAllDealRateList().get(i).getId())) {
                    DataCache.getInstance().getAllDealRateList().get(i).setRates(aDeal.getRates());

                    break;
                }
            }
            for (int i = 0; i < DataCache.getInstance().getAllDealSearchList().size(); i++) {
                if (aDeal.getId().equalsIgnoreCase(DataCache.getInstance().getAllDealSearchList().get(i).getId())) {
                    DataCache.getInstance().getAllDealSearchList().get(i).setRates(aDeal.getRates());

                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Opens HomeScreenActivity before the default back handling finishes this screen.
        Intent intent = new Intent(this, HomeScreenActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Posts userRate for the deal's merchant. On server code "00" it saves the new average, then
     * refreshes the local deal data before onPostExecute redraws the stars and reports the result.
     */
    private class RateDealTask extends ProgressAsyncTask<Void, Void, String>{
        /**
         * Server code from the rate reply. It stays empty if posting throws first.
         */
        String errCode = "";

        public RateDealTask(Context context) {
            super(context);
        }

        @Override
        protected String doInBackground(Void... args) {
            // status is "00" whenever no exception escapes, even when errCode rejects the rate, so
            // onPostExecute checks both.
            String status;
            try {
                FlurryAgent.onStartSession(_context,Config.FLURRY_API);
                String xmlFile = XMLPost.post(Config.URL_ROOT + Constants.URL_ADD_RATE, XMLRequest.rateDeal(deal.getMerchantId(), String.valueOf(userRate)));

                GenericHandler handler = new GenericHandler();
                DataParser.parse(handler, xmlFile);

                errCode = handler.getErrorCode();
                // The follow-up work after a successful rate is skipped once the activity is
                // finishing.
                if (!isFinishing()
                        && errCode.equals("00")) {
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("Deal Name", deal.getName());
                    parameters.put("Merchant", deal.getMerchantname());
                    parameters.put("Brief", deal.getBrief());
                    FlurryAgent.onEvent("Add Rate", parameters);

                    updateRate(handler.getUpdatedrate(), handler.getNumofrate());
                    // When the connection check fails, cached deals are reloaded from the database
                    // only.
                    if (!InternetConnection.checkInternetConnectionOn(TabbingDealActivity.this, 1)) {
                        GetCommonMenu().getAllDealFromDb();
                    } else {
                        // A non-empty deals table gets an incremental update since
                        // AppProfile.FETCHTIME. An empty reply only reloads from the database.
                        // Otherwise favorites, deals, coupons, categories and floors are updated
                        // first, then the reload runs.
                        if (new DealsRepository(TabbingDealActivity.this).isnotEmpty()) {
                            xmlFile = XMLPost.post(Config.URL_ROOT
                                    + Constants.URL_ALL_DEAL, XMLRequest
                                    .updatedAllDeals(AppProfile.FETCHTIME));
                            DealListHandler DealHandler = new DealListHandler();
                            DataParser.parse(DealHandler, xmlFile);

                            if (DealHandler.getDealList().size() == 0
                                    && DealHandler.getCouponList().size() == 0) {
                                GetCommonMenu().getAllDealFromDb();
                            } else {
                                new FavoritesRepository(TabbingDealActivity.this).updateAllDeals(DealHandler.getDealList());
                                new DealsRepository(TabbingDealActivity.this).updateAllDeals(DealHandler.getDealList());
                                new DealsRepository(TabbingDealActivity.this).updateAllDeals(DealHandler.getCouponList());
                                new CategoryRepository(TabbingDealActivity.this).AddAllCategory(DealHandler.getCategoryList());
                                new FloorRepository(TabbingDealActivity.this).AddAllFloor(DealHandler.getFloorList());
                                GetCommonMenu().getAllDealFromDb();
                            }
                        } else {
                            // An empty deals table gets a full fetch. The new fetch time is saved
                            // before the request, so later incremental updates start from it.
                            Timestamp fetchTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
                            new AppProfileRepository(TabbingDealActivity.this).updateFetchTime(fetchTime.toString());
                            xmlFile = XMLPost.post(Config.URL_ROOT + Constants.URL_ALL_DEAL, XMLRequest.allDeals(fetchTime));

                            DealListHandler DealListHandler = new DealListHandler();
                            DataParser.parse(DealListHandler, xmlFile);

                            new DealsRepository(TabbingDealActivity.this).addAllDeals(DealListHandler.getDealList(), DealListHandler.getCouponList());
                            new CategoryRepository(TabbingDealActivity.this).AddAllCategory(DealListHandler.getCategoryList());
                            new FloorRepository(TabbingDealActivity.this).AddAllFloor(DealListHandler.getFloorList());
                            GetCommonMenu().getAllDealFromDb();
                        }
                    }
                }
                // Reached on every path without an exception, including a rejected rate.
                FlurryAgent.onEndSession(_context);
                status = "00";
            } catch (Exception e) {
                logger.error("Rate Failed", e);
                status = "01";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();

            // Stars are redrawn from deal.getRate() on every outcome: the new average after a
            // success, the old one otherwise.
            float rating = Float.parseFloat(deal.getRate());
            int intRate = Math.round(rating);

            if(!isFinishing()) {
                setRatingImage(intRate, deal.getNumofrate());

                if (result.equals("00")) {
                    // On success, receivers of the receiverCoupon action get the deal id and the
                    // rounded rate. The tested APP_TYPE also sends the same extras on the
                    // receiverRate action.
                    if (errCode.equals("00")) {

                        Intent broadcastIntent = new Intent();
                        broadcastIntent.putExtra(getResources().getString(R.string.couponID),deal.getId());
                        broadcastIntent.putExtra("rates",intRate);
                        broadcastIntent.putExtra("action", "actionRate");
                        broadcastIntent.setAction(getResources().getString(R.string.receiverCoupon));
                        sendBroadcast(broadcastIntent);

                        if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
                            Intent broadcastIntentRate = new Intent();
                            broadcastIntentRate.putExtra(getResources().getString(R.string.couponID),deal.getId());
                            broadcastIntentRate.putExtra("rates",intRate);
                            broadcastIntentRate.putExtra("action", "actionRate");
                            broadcastIntentRate.setAction(getResources().getString(R.string.receiverRate));
                            sendBroadcast(broadcastIntentRate);
                        }

                        new AlertDialog.Builder(TabbingDealActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle(R.string.rate_success_title)
                                .setMessage(R.string.rate_success_msg)
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dlg, int sumthin) {
                                        try {
                                            dlg.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }

                                })
                                .show();
                    } else if (errCode.equals("60")) {
                        new AlertDialog.Builder(TabbingDealActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(R.string.already_rate_title)
                                .setMessage(R.string.already_rate_msg)
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dlg, int sumthin) {
                                        try {
                                            dlg.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }

                                })
                                .show();
                    } else {
                        CommonUtils.alertServiceUnavailable(TabbingDealActivity.this);
                    }
                } else {
                    CommonUtils.alertServiceUnavailable(TabbingDealActivity.this);
                }
            }
        }
    }

    /**
     * Deletes the merchant's cached tap pictures and requests them again. It then opens
     * TapImageActivity if any of the five files exists, or shows an alert.
     */
    private class LoadImage extends ProgressAsyncTask<Void, Void, String> {

        public LoadImage(Context context) {
            super(context);
        }

        @Override
        protected String doInBackground(Void... params) {
            String status;
            try {
                removeImageMerchantExists(DataCache.getInstance().getDetailDeal().getMerchantId());
                XMLPost.post(Config.URL_ROOT + Constants.URL_GET_TAP_IMG, XMLRequest.getTapImage(DataCache.getInstance().getDetailDeal().getMerchantId()));
                status = "00";
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                status = "01";
            }
            return status;
        }

        /**
         * Checks deal<merchantId>_picture3 through _picture7 under the unzipped path. It returns
         * true at the first existing file and false if none exists.
         */
        private boolean isAnyMerchantImageExist(String merchantId) {
            boolean isExist = true;
            for (int i = 0; i < 5; i++) {
                String fileName = String.format("%sdeal%s_picture%d", Config.PATH_UNZIPPED, merchantId, i+3);
                File file = new File(fileName);
                if (file.exists())
                    return isExist;
            }

            isExist = false;

            return isExist;
        }

        /**
         * Clears the same five paths before the request, so the later check does not see files
         * from earlier runs.
         */
        private void removeImageMerchantExists(String merchantId) {
            for (int i = 0; i < 5; i++) {
                String fileName = String.format("%sdeal%s_picture%d", Config.PATH_UNZIPPED, merchantId, i+3);
                File file = new File(fileName);
                if (file.exists()) {
                    ImageUtils.deleteFileFromMediaCard(String.format("%sdeal%s_picture%d", Config.PATH_UNZIPPED, merchantId, i+3));
                }
            }
        }
        @Override
        protected void onPostExecute(String result) {
            if (!isFinishing()) {
                if (result.equals("00")) {
                    if (isAnyMerchantImageExist(DataCache.getInstance().getDetailDeal().getMerchantId()))
                        startActivity(new Intent(TabbingDealActivity.this, TapImageActivity.class));
                    else {
                        new AlertDialog.Builder(TabbingDealActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.service_error_information).setMessage(R.string.service_error_no_image)
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int sumthin) {
                                        dlg.dismiss();
                                    }
                                }).show();
                    }
                } else {
                    // On failure the OK button still opens TapImageActivity if any of the files
                    // exists.
                    new AlertDialog.Builder(TabbingDealActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.service_unavail_title).setMessage(R.string.service_unavail_msg).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int sumthin) {
                            dlg.dismiss();
                            if (isAnyMerchantImageExist(DataCache.getInstance().getDetailDeal().getMerchantId()))
                                startActivity(new Intent(TabbingDealActivity.this, TapImageActivity.class));
                        }
                    }).show();
                }
            }
            // The progress dialog is dismissed last, even when the activity is finishing.
            dismissProgressDialog();
        }
    }


    /**
     * The merchant name only fills the Calling object. The call dials "tel:" plus the number
     * directly through ACTION_CALL, which needs the CALL_PHONE permission and may throw;
     * ConfirmCall catches that.
     */
    private void callContact(String merchantname, String TelephoneNumber) {
        Calling call = new Calling();
        call.name = merchantname;
        call.phone = TelephoneNumber;

        String number = ("tel:" + call.phone);
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
        startActivity(callIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // uiHelper handles results for the share dialog tracked in loginProcessFacebook. Errors go
        // through the same cancel/denied filter as onSessionStateChange, and completion shows the
        // posted message as a toast.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                if(error.getMessage() != null && !error.getMessage().contains("cancel") && !error.getMessage().contains("The user denied the app")){
                    showErrorFacebook();
                }
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Toast.makeText(TabbingDealActivity.this, getString(R.string.posted_facebook), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Used for Facebook errors. The title is always the service-unavailable title, with the given
     * message as the body.
     */
    public void showAlert(String error) {
        new AlertDialog.Builder(TabbingDealActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.service_unavail_title)
                .setMessage(error)
                .setNeutralButton("OK" ,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {
                        try{
                            dlg.dismiss();

                        }catch(Exception e){}
                    }
                })
                .show();
    }

    /**
     * Static, with a weak activity reference, so a running task does not keep a destroyed activity
     * alive. It reads this deal's stored rate and count and rounds the rate. It redraws the stars
     * only if the activity still exists. With a null detail the read is skipped, so a
     * still-present activity is drawn with rating 0 and count "0".
     */
    private static class UpdateStars extends AsyncTask<Void, Void, Boolean> {
        private int rating = 0;
        private String numOfRates = "0";
        private final WeakReference<Activity> activityRef;
        private final DealDetail detail;

        public UpdateStars(Activity activity, DealDetail detail) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.detail = detail;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            try {
                if (detail != null && activityRef != null && activityRef.get() != null) {
                    DealDetailRepository dealDetailRepository = new DealDetailRepository(activityRef.get());
                    dealDetailRepository.open();
                    DealDetail newDetail = dealDetailRepository.getDeal(detail.getId());
                    dealDetailRepository.close();
                    // Rounded like the header, e.g. "2.5" gives 3.
                    rating = Math.round(Float.parseFloat(newDetail.getRate()));
                    numOfRates = newDetail.getNumofrate();
                }
                result = true;
            } catch (Exception e) {
                logger.error("Exception ", e);
                // Any exception leaves the stars as they are, because onPostExecute draws only on
                // true.
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result && activityRef != null && activityRef.get() != null && activityRef.get() instanceof TabbingDealActivity) {
                ((TabbingDealActivity)activityRef.get()).setRatingImage(rating, numOfRates);
            }
        }
    }
}
