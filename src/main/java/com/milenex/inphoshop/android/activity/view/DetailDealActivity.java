/*
 * Shows the deal stored in DataCache and lets the user add it to favorites or, for a coupon,
 * redeem it. onCreate copies the cached DealDetail into the detail field, fills the text views and
 * wires the buttons. Those buttons start AddFavoriteDealTask or RedeemCouponTask, and both tasks
 * read the same detail field. Redeeming posts a request, re-syncs deals, categories and floors
 * into DataCache through getAllDealFromDb, then confirms the redeemed state with a second detail
 * request. It then either opens DetailCouponActivity or shows a dialog chosen by the returned
 * error code.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.DealDetail;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.DealDetailHandler;
import com.milenex.inphoshop.android.parser.DealListHandler;
import com.milenex.inphoshop.android.parser.GenericHandler;
import com.milenex.inphoshop.android.storage.AppProfileRepository;
import com.milenex.inphoshop.android.storage.CategoryRepository;
import com.milenex.inphoshop.android.storage.DealDetailRepository;
import com.milenex.inphoshop.android.storage.DealsRepository;
import com.milenex.inphoshop.android.storage.FavoritesRepository;
import com.milenex.inphoshop.android.storage.FloorRepository;
import com.milenex.inphoshop.android.tools.GlobalParameter;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;

public class DetailDealActivity extends Activity {

	protected static final Logger logger = LoggerFactory
			.getLogger(DetailDealActivity.class);

	/**
	 * Set only in onCreate from DataCache. The buttons that start the tasks are wired only when it
	 * is non-null, so every task runs with a deal present.
	 */
	DealDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.detaildeal);

		detail = DataCache.getInstance().getDetailDeal();
		// Content is shown only when a cached deal exists and has a non-null coupon or redeemed
		// value. Otherwise the else branch hides the main layout and the terms button and shows
		// NoPromoLayout instead.
		if (detail != null && (detail.getCoupon() != null  || detail.getIsRedeemed() != null)){
			Log.i("Flow", "create detail:" + detail.getId());

			Button addToFavoriteDeal = (Button) this
					.findViewById(R.id.buttonAddToFavoriteDeal);
			addToFavoriteDeal.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The favorite task starts only when the connection check passes; if it fails,
					// nothing is queued.
					if (InternetConnection
							.checkInternetConnectionOn(DetailDealActivity.this,
									0)) {
						AsynctaskUtils.executeAsyncTaskParallel(
								new AddFavoriteDealTask(DetailDealActivity.this),
								new Void[0]);
					}
				}
			});
			
			// A coupon gets the redeem control: after a confirmation it redeems the coupon, and
			// once redeemed it stays disabled.
			if ("1".equals(detail.getCoupon())) {
				View redeem = findViewById(R.id.imageViewPromoTopRight);
				redeem.setVisibility(View.VISIBLE);
				redeem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(DetailDealActivity.this)
								.setMessage(R.string.coupon_redeem_confirm)
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										AsynctaskUtils.executeAsyncTaskParallel(
												new RedeemCouponTask(DetailDealActivity.this));
									}
								}).setNegativeButton("No", null).show();
					}
				});
				// Boolean.valueOf gives true only for the text "true" in any letter case, so null
				// or any other value leaves the redeem control enabled.
				if (Boolean.valueOf(detail.getIsRedeemed())) {
					setRedeemedCouponImage();
				}
			}

			Button termsButton = (Button) this.findViewById(R.id.btnTermsCond);
						
			// Read once and captured as final for the listener. It is forwarded to
			// TermsConditionsActivity only when StringHelpers.isNull rejects it.
			final String activePage = getIntent().getStringExtra("activePage");
			termsButton.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DetailDealActivity.this, TermsConditionsActivity.class);
						if(!StringHelpers.isNull(activePage))
							intent.putExtra("activePage", activePage);
						
						startActivity(intent);
				
					}
				});

			
			
			
			TextView title = (TextView) this.findViewById(R.id.textPromotionDetail);
			if(detail.getName() != null){
				// Names longer than 28 characters are cut to their first 28 plus "...", so a
				// 30-character name shows as 31 characters.
				if(detail.getName().length() > 28)
					title.setText(DataCache.getInstance().getDetailDeal().getName().substring(0, 28)+"...");
				else
					title.setText(DataCache.getInstance().getDetailDeal().getName());
			}
			
			
			if (detail.getBrief() != null) {
				TextView brief = (TextView) this
						.findViewById(R.id.textViewBrief);
				brief.setText(DataCache.getInstance().getDetailDeal().getBrief());
			}
			
			if (detail.getDetail() != null) {
				TextView desc = (TextView) this.findViewById(R.id.textPromotionDesc);
				// Carriage returns are removed, so "\r\n" line breaks become plain "\n".
				desc.setText(detail.getDetail().replace("\r", ""));
			}

			if (detail.getFromdate() != null || detail.getTodate() != null) {
				TextView date = (TextView) this.findViewById(R.id.textPromotionDate);
				String toDate ;
				// A missing end date shows as "~", and a missing start date does too. For example,
				// with no fromdate and todate "X" the label reads "Valid from : ~ till X".
				if(detail.getTodate() == null)
					toDate = "~";
				else
					toDate = detail.getTodate();
				date.setText("Valid from : "
						+ (detail.getFromdate() == null ? "~" : detail
								.getFromdate()) + " till " + toDate);
			}
		}
		else{
			((LinearLayout) findViewById(R.id.linearLayout1)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btnTermsCond)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.NoPromoLayout)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Disables the redeem control and relabels it. It is called from onCreate for a coupon already
	 * redeemed and from RedeemCouponTask after the server confirms the redemption.
	 */
	private void setRedeemedCouponImage(){
		Button redeem = (Button) findViewById(R.id.imageViewPromoTopRight);
		redeem.setEnabled(false);
		redeem.setText("Redeemed");
	}
	
	/**
	 * Posts an add-favorite request for the current deal. On server code "00" it stores the deal
	 * in FavoritesRepository and refreshes the cached favorites list; the dialog is chosen in
	 * onPostExecute.
	 */
	private class AddFavoriteDealTask extends ProgressAsyncTask<Void, Void, String> {


		public AddFavoriteDealTask(Context context) {
			super(context);
		}
	
		/**
		 * Server code from GenericHandler, written in the background and read by onPostExecute. It
		 * stays empty if the request throws.
		 */
		String errCode = "";
		
		@Override
		protected String doInBackground(Void... arg0) {
			// Starts as "01" and becomes "00" only when nothing throws. So "00" means the exchange
			// completed, and errCode still decides whether the server accepted it.
			String result = "01";
			try {
				String xmlDocument = XMLPost
						.post(Config.URL_ROOT + Constants.URL_ADD_FAVORITE,
								XMLRequest.addFavoriteDeal(
										detail.getId()));
				GenericHandler handler = new GenericHandler();
				DataParser.parse(handler, xmlDocument);
				
				errCode = handler.getErrorCode();
				if (!isFinishing()) {
	
					if (handler.getErrorCode().equals("00")) {
						
						// The picture name is built from the id, so id 42 gives "deal42_picture1".
						detail.setPicture1name("deal" + detail.getId() + "_picture1");
						FavoritesRepository rep = new FavoritesRepository(DetailDealActivity.this);
						rep.open();
						// The rate text is parsed to an int. A non-numeric rate throws, the catch
						// leaves result at "01", and the user sees the service-unavailable alert.
						detail.setRates(Integer.parseInt(detail.getRate()));
						rep.addFavorite(detail);
						// Reloads the favorites for AppProfile.LOGINID before the repository
						// closes, so the cache matches what was just written.
						DataCache.getInstance().setFavoriteDealList(rep.getAllFav(AppProfile.LOGINID));
						rep.close();

						Log.i("DealDetail", "Add Fav:" + DataCache.getInstance().getFavoriteDealList().size());
						// The analytics event runs on its own thread, with a session opened and
						// closed around that single event.
						new Thread(new Runnable() {
							public void run() {
								FlurryAgent.onStartSession(_context, Config.FLURRY_API);
								HashMap<String, String> parameters = new HashMap<String, String>();
								parameters.put("Deal Name", detail.getName());
								parameters.put("Merchant", detail.getMerchantname());
								parameters.put("Brief", detail.getBrief());
								FlurryAgent.onEvent("Add Favorite", parameters);
								FlurryAgent.onEndSession(_context);
						 }}).start();
					} 
	
				}
	
				result = "00";
			} catch (Exception e) {
				logger.error("Add Favorite Failed", e);
			}
			return result;
		}
	
		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			if (!isFinishing()) {
				// A result of "01" or an unknown code gives the service-unavailable alert. Code
				// "00" shows add_fav_success and code "31" shows add_fav_failed.
				if (result.equals("00")) {
					if (errCode.equals("00")) {
						new AlertDialog.Builder(DetailDealActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(R.string.add_fav_success)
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
					} else if (errCode.equals("31")) {
						new AlertDialog.Builder(DetailDealActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(R.string.add_fav_failed)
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
	
					}else {
						CommonUtils.alertServiceUnavailable(DetailDealActivity.this);
					}
				} else {
					CommonUtils.alertServiceUnavailable(DetailDealActivity.this);
				}
			}
		}
	}
	
	/**
	 * Redeems the coupon for the deal's first outlet, refreshes the cached deal data, and stores
	 * the returned detail as the cached coupon detail. onPostExecute then re-checks the redeemed
	 * state and reports the outcome.
	 */
	private class RedeemCouponTask extends ProgressAsyncTask<Void, Void, String> {


		public RedeemCouponTask(Context context) {
			super(context);
		}
	
		/**
		 * Filled from GenericHandler in the background and read by onPostExecute. errDesc is used
		 * only for code "53".
		 */
		String errCode = "";
		String errDesc = "";
		
		@Override
		protected String doInBackground(Void... arg0) {
			String result = "01";
			try {
				String xmlDocument = XMLPost.post(Config.URL_ROOT + Constants.URL_REDEEM_COUPON,
								XMLRequest.redeemCoupon(detail.getId(),detail.getOutletList().get(0).getId()));
				GenericHandler handler = new GenericHandler();
				DealDetailHandler detailHandler = new DealDetailHandler();
				// The same response is parsed twice: GenericHandler supplies the error code and
				// description, and DealDetailHandler supplies the detail cached below.
				DataParser.parse(handler, xmlDocument);
				DataParser.parse(detailHandler, xmlDocument);
				
				if (!isFinishing()) {
	
					// A non-empty error code is kept as the outcome. A null or empty code counts
					// as success "00" and triggers the data refresh.
					if (handler.getErrorCode() != null && ! handler.getErrorCode().equals("")) {
						errCode = handler.getErrorCode();
						errDesc=handler.getErrorDesc();
					}else{
						errCode="00";
						// If the connection check fails, the cache is rebuilt from the local
						// database only, with no server request.
						if (!InternetConnection.checkInternetConnectionOn(DetailDealActivity.this, 1)) {

							getAllDealFromDb();
						}else{
							//check DealRepository empty or not
							//if not empty then updated all deals parser
							if(new DealsRepository(DetailDealActivity.this)
										.isnotEmpty()){
								String dealDocument = XMLPost.post(
										Config.URL_ROOT
												+ Constants.URL_ALL_DEAL,
										XMLRequest.updatedAllDeals(AppProfile.FETCHTIME));
								DealListHandler DealHandler = new DealListHandler();
								DataParser
										.parse(DealHandler,	dealDocument);
								// An incremental response with no deals and no coupons only
								// reloads the cache. Otherwise both lists are merged, categories
								// and floors are added, and the cache is rebuilt.
								if(DealHandler.getDealList().size() == 0 && DealHandler.getCouponList().size() == 0){
									getAllDealFromDb();
								}else{
									new DealsRepository(DetailDealActivity.this).updateAllDeals(DealHandler.getDealList());
									new DealsRepository(DetailDealActivity.this).updateAllDeals(DealHandler.getCouponList());
									new CategoryRepository(DetailDealActivity.this).AddAllCategory(DealHandler.getCategoryList());
									new FloorRepository(DetailDealActivity.this).AddAllFloor(DealHandler.getFloorList());
									getAllDealFromDb();
								}
							}else{//empty then all deals parser
								// The fetch time is saved before the full request, so the next
								// incremental fetch starts from this moment.
								Timestamp fetchTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
								new AppProfileRepository(DetailDealActivity.this).updateFetchTime(fetchTime.toString());
								String dealDocument = XMLPost.post(
										Config.URL_ROOT + Constants.URL_ALL_DEAL,
										XMLRequest.allDeals(fetchTime));

								DealListHandler DealListHandler = new DealListHandler();
								DataParser.parse(DealListHandler,dealDocument);

								new DealsRepository(DetailDealActivity.this)
										.addAllDeals(
												DealListHandler.getDealList(),
												DealListHandler.getCouponList());
								new CategoryRepository(DetailDealActivity.this).AddAllCategory(DealListHandler.getCategoryList());
								new FloorRepository(DetailDealActivity.this).AddAllFloor(DealListHandler.getFloorList());
								getAllDealFromDb();
							
						}
							
						}
					}
					// Runs whenever the activity is not finishing, including when the redeem
					// returned an error code.
					DataCache.getInstance().setCouponDetail(detailHandler.getDealDetail());
				}
	
				result = "00";
			} catch (Exception e) {
				logger.error("Redeem coupon failed", e);
			}
			return result;
		}
	
		@Override
		protected void onPostExecute(String result) {
			
			try{
				dismissProgressDialog();
				
				// Fetches the deal detail again to learn whether it is now redeemed. Any exception
				// here is logged, and the outcome handling below still runs.
				String cetakDocument = XMLPost.post(
						Config.URL_ROOT + Constants.URL_DETAIL_DEAL,
						XMLRequest.dealDetail(detail.getId()));
				DealDetailHandler handler = new DealDetailHandler();
				DataParser.parse(handler, cetakDocument);
				if (!isFinishing()) {
					// When the fresh detail reports "true", it broadcasts the coupon id with
					// action "actionRedeem", disables the control and updates the stored
					// favorite's redeemed value.
					if(handler.getDealDetail().getIsRedeemed() != null){
						if(Boolean.valueOf(handler.getDealDetail().getIsRedeemed())){
							Intent couponReceiver =  new Intent();
							couponReceiver.putExtra(getResources().getString(R.string.couponID), detail.getId());
							couponReceiver.putExtra("action", "actionRedeem");
							couponReceiver.setAction(getResources().getString(R.string.receiverCoupon));
							sendBroadcast(couponReceiver);
							setRedeemedCouponImage();
							FavoritesRepository repFav = new FavoritesRepository(DetailDealActivity.this);
							repFav.open();
							repFav.updateFavorite(detail.getId(), handler.getDealDetail().getIsRedeemed());
							repFav.close();
						}
					}
	
				}
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
			}
			// Dispatches on the background outcome: a result other than "00" or an unlisted code
			// gives the service-unavailable alert.
			if (!isFinishing()) {
				if (result.equals("00")) {
					if (errCode.equals("00")) {
						
						DealDetailRepository rep = new DealDetailRepository(DetailDealActivity.this);
						rep.open();
						// The claimed count goes up by one, for example "4" to "5". It is written
						// to the cached detail and to DealDetailRepository before
						// DetailCouponActivity opens.
						detail.setClaimedcoupon(Integer.toString(Integer.parseInt(detail.getClaimedcoupon())+1));
						DataCache.getInstance().getDetailDeal().setClaimedcoupon(detail.getClaimedcoupon());
						rep.updateClaimedCoupon(detail);
						rep.close();
						Intent intent = new Intent(DetailDealActivity.this,DetailCouponActivity.class);
						startActivity(intent);

					} else if (errCode.equals("51")) {
						// Codes "51" and "52" both show the already_redeem title and message.
						new AlertDialog.Builder(DetailDealActivity.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.already_redeem_title)
								.setMessage(R.string.already_redeem_msg)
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

					}else if (errCode.equals("52")) {
						new AlertDialog.Builder(DetailDealActivity.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.already_redeem_title)
								.setMessage(R.string.already_redeem_msg)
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

					}else if (errCode.equals("53")) {
						// For code "53", the server's description is shown when it is non-empty;
						// otherwise expired_redeem_msg is shown.
						if (errDesc != null&& errDesc.length() > 0) {
							new AlertDialog.Builder(DetailDealActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.already_redeem_title)
							.setMessage(errDesc)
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

						} else{
							new AlertDialog.Builder(DetailDealActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.already_redeem_title)
							.setMessage(R.string.expired_redeem_msg)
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
					} else {
						CommonUtils.alertServiceUnavailable(DetailDealActivity.this);
					}
				} else {
					CommonUtils.alertServiceUnavailable(DetailDealActivity.this);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the cached deal, coupon, rating-sorted, search, category and floor lists from the
	 * local repositories. Each repository is opened and closed around its reads. The deal and
	 * coupon lists are split by the arguments "0" and "1".
	 */
	public final void getAllDealFromDb(){
		
		DealsRepository rep = new DealsRepository(
				DetailDealActivity.this);
		rep.open();
		DataCache.getInstance()
				.setAllDealList(
						rep.getAllDeal("0"));
		
		DataCache.getInstance()
		.setAllCouponList(
				rep.getAllDeal("1"));
		
		DataCache.getInstance().setAllDealRateList(
				rep.getAllDealByRating("0"));

		DataCache.getInstance().setAllCouponRateList(
				rep.getAllDealByRating("1"));
		
		DataCache.getInstance()
		.setAllDealSearchList(
				rep.getAllDeal());
		
		rep.close();
		
		CategoryRepository repCat = new CategoryRepository(DetailDealActivity.this);
		repCat.open();		
		DataCache.getInstance()
				.setAllCategoryList(
						repCat.getAllCategory());
		repCat.close();

		FloorRepository repFloor = new FloorRepository(DetailDealActivity.this);
		repFloor.open();
		DataCache.getInstance().setAllFloorList(
				repFloor.getAllFloor());
		repFloor.close();
		
		// Increments the global counter on every reload, and nothing here resets it.
		GlobalParameter.HASLOAD_ALLDEAL++;		
	}

}
