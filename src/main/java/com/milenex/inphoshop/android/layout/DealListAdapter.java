/*
 * Backs a list of deals in which each row shows the deal's picture, merchant name, brief and a
 * five-icon rating, and a tap opens the deal's detail. Rows are bound from listDeal, and
 * collectionMap indexes the same Deal objects by id for in-place edits. A tap passes the
 * isProcessing guard and then either reads the detail from local repositories or fetches it from
 * the server through GetDealDetailTask. Each successful path puts the detail in DataCache and then
 * starts TabbingDealActivity; a missing local detail opens NoDetailDealActivity instead. Each path
 * clears isProcessing when it finishes.
 */
package com.milenex.inphoshop.android.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.NoDetailDealActivity;
import com.milenex.inphoshop.android.activity.view.TabbingAllDealActivity;
import com.milenex.inphoshop.android.activity.view.TabbingDealActivity;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.DealAccess;
import com.milenex.inphoshop.android.field.model.DealDetail;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.DealDetailHandler;
import com.milenex.inphoshop.android.storage.DealAccessRepository;
import com.milenex.inphoshop.android.storage.DealDetailRepository;
import com.milenex.inphoshop.android.storage.DealOutletRepository;
import com.milenex.inphoshop.android.storage.FloorRepository;
import com.milenex.inphoshop.android.storage.ImageDownloadTask;
import com.milenex.inphoshop.android.storage.OutletsRepository;
import com.milenex.inphoshop.android.tools.GlobalParameter;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.DealBuilder;
import com.milenex.inphoshop.android.utils.ImageUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DealListAdapter extends ArrayAdapter {
	protected Activity _activity;    
	protected ArrayList<Deal> listDeal;
	protected static final Logger logger = LoggerFactory.getLogger(DealListAdapter.class);
	/**
	 * Maps deal id to Deal and is rebuilt from listDeal by the constructor and by setDealList.
	 * When ids repeat, the later deal wins. Entries are the same objects as in listDeal, so edits
	 * made through the map show in the rows.
	 */
	protected Map<String, Deal> collectionMap;
	/**
	 * Rating image views in display order; setRating gives index i the full icon when i is below
	 * the deal's rate.
	 */
	protected int[] ratingViewIds = { 
			R.id.rate0, R.id.rate1, R.id.rate2, R.id.rate3, R.id.rate4 
	};
	protected Bitmap rateEmpty;
	protected Bitmap rateFull;
	protected Bitmap defaultImage;
	/**
	 * Blocks handling of a second tap while one is in progress. The click listener sets it. It is
	 * cleared at the end of actionLocalDetail, in the offline branch of actionDealDetail, or by
	 * GetDealDetailTask when it completes or is cancelled.
	 */
	private boolean isProcessing = false;
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show on the next
	 * redraw. It also registers the activity's local class name with ImageDownloadTask.
	 */
	public DealListAdapter(Activity activity, int textViewResourceId, ArrayList<Deal> listDeal) {
		super(activity, textViewResourceId, listDeal);
		_activity = activity;
		this.listDeal = listDeal;
		this.isProcessing = false;
		collectionMap = new HashMap<String, Deal>();
		for(int i=0; i < this.listDeal.size(); i++) {
			collectionMap.put(this.listDeal.get(i).getId(), this.listDeal.get(i));
		}
		
		ImageDownloadTask.getInstance().setActivity(_activity.getLocalClassName());
		
		// Rating icons are decoded once here: stars when Config.APP_TYPE is InphoMall in any
		// letter case, beer jugs otherwise.
		if("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
			rateEmpty = ImageUtils.getImageDecodeResource(_activity.getResources(), R.drawable.empty_star_list);
			rateFull = ImageUtils.getImageDecodeResource(_activity.getResources(), R.drawable.star_list);
		} else {
			rateEmpty = ImageUtils.getImageDecodeResource(_activity.getResources(), R.drawable.beer_jug_empty);
			rateFull = ImageUtils.getImageDecodeResource(_activity.getResources(), R.drawable.beer_jug_full);
		}
		defaultImage = ImageUtils.getImageDecodeResource(_activity.getResources(), R.drawable.deal_img);
	}

	/**
	 * Replaces the rows with a copy of the given list, so later changes to the caller's list do
	 * not reach the adapter. It then rebuilds the id index and redraws.
	 */
	public void setDealList(final ArrayList<Deal> listDeal) {
		this.listDeal = new ArrayList<Deal>(listDeal);
		collectionMap = new HashMap<String, Deal>();
		for(int i=0; i < this.listDeal.size(); i++) {
			collectionMap.put(this.listDeal.get(i).getId(), this.listDeal.get(i));
		}
		notifyDataSetChanged();
	}

	/**
	 * Count and items come from listDeal, not from the list given to the superclass, which stays
	 * the constructor's list after setDealList.
	 */
	@Override
	public int getCount() {
		return listDeal.size();
	}

	@Override
	public Object getItem(int position) {
		return listDeal.get(position);
	}

	/**
	 * Unknown ids are ignored, and nothing is redrawn here.
	 */
	public final void changePicture1Name(String dealId, String picture1Name) {
		if(collectionMap.containsKey(dealId)) {
			Deal temporaryDeal = collectionMap.get(dealId);
			temporaryDeal.setPicture1name(picture1Name);
		}
	}

	/**
	 * Marks only the first deal with this id, storing the string "true". Nothing is redrawn here,
	 * so the change shows on the next getView.
	 */
	public void SetReedemByID(String ID){
		if(listDeal !=null){
			for (int i=0;i<listDeal.size();i++){
				if(listDeal.get(i).getId().equals(ID)){
					listDeal.get(i).setIsRedeemed("true");
					break;
				}
			}
		}
	}

	/**
	 * Sets the rate on the first matching deal only. Nothing is redrawn here.
	 */
	public void SetRatesByID(String ID, int rates){
		if(listDeal !=null){
			for (int i=0;i<listDeal.size();i++){
				if(listDeal.get(i).getId().equals(ID)){
					listDeal.get(i).setRates(rates);
					break;
				}
			}
		}
	}

	/**
	 * Builds a fresh row for the first deal with this id by calling getView with no view to reuse.
	 * The result is a new view, not the one on screen, and is null when no deal matches.
	 */
	public final View GetView(String ID){
		View v = null;
		for (int i=0;i<listDeal.size();i++){
			if(listDeal.get(i).getId().equals(ID)){
				v = getView(i,null,null);
				break;
			}
		}
		return v;

	}
	
	/**
	 * A subclass may return another layout, but it must still contain the view ids looked up in
	 * getView and setRating.
	 */
	protected int getListItemViewResource() {
		return R.layout.listview_deal;
	}

	/**
	 * Reuses convertView when given and reads its child views from the ViewHolder tag; otherwise
	 * it inflates a row and stores a new ViewHolder. An exception while binding is caught and
	 * shown as a service-unavailable alert, and the view built so far, possibly null, is returned.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		try 
		{
			boolean nullValue = false;
			ViewHolder viewHolder;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(getListItemViewResource(), null);
				
				viewHolder = new ViewHolder();
				viewHolder.pubImageView = (ImageView)view.findViewById(R.id.ImageDeal);
				viewHolder.merchantNameTextView = (TextView)view.findViewById(R.id.TextMerchantName);
				viewHolder.merchantBriefTextView = (TextView)view.findViewById(R.id.TextBrief);
				viewHolder.imageIcon = (ImageView)view.findViewById(R.id.ImageIcon);
				
				view.setTag(viewHolder);
				
				// A newly inflated row for any position other than 0 sets nullValue, so the
				// binding below calls ImageDownloadTask.removeData with that deal's id.
				if(position != 0) { nullValue = true; }
			} else {
				viewHolder = (ViewHolder)view.getTag();
			}
			
			ImageView pubImageView = viewHolder.pubImageView;
			TextView merchantNameTextView = viewHolder.merchantNameTextView;
			TextView merchantBriefTextView = viewHolder.merchantBriefTextView;
			ImageView imageIcon = viewHolder.imageIcon;

			if (listDeal != null) {
				final Deal deal = listDeal.get(position);
				
				if(nullValue) { ImageDownloadTask.getInstance().removeData(deal.getId()); }
				
				Bitmap pubImage = null;
				// The image view is tagged with the deal id before it is handed to
				// ImageDownloadTask.
				pubImageView.setTag(deal.getId());
				// The file read is Config.PATH_UNZIPPED + "deal" + id + "_picture1", so deal 42
				// reads deal42_picture1. A download is requested only when that file is missing
				// and the device is online. In both cases the row shows the default image for now.
				if (!StringHelpers.isNull(deal.getPicture1name())) {
					pubImage = ImageUtils.getImageDecodeFileFromMediaCard(Config.PATH_UNZIPPED + "deal" + deal.getId() + "_picture1");
					if (pubImage == null) {
						if(InternetConnection.checkInternetConnectionOn()) {
							ImageDownloadTask.getInstance().setFlag("1");
							ImageDownloadTask.getInstance().request(pubImageView, deal.getId(), _activity.getLocalClassName());
						}
					}
				}
				
				// Both the loaded picture and the default image get rounded corners.
				if(pubImage==null) { pubImage = defaultImage; }
				pubImage = ImageUtils.getRoundedCornerBitmap(pubImage);
				pubImageView.setImageBitmap(pubImage);
				
				merchantNameTextView.setText(deal.getMerchantname());

				if (deal.getBrief() != null){
					merchantBriefTextView.setText(deal.getBrief());
				}
				else {
					merchantBriefTextView.setText("");
				}

				// Boolean.valueOf accepts "true" in any letter case, so "TRUE" also enables the
				// texts. Null or any other value disables them.
				if (deal.getIsRedeemed()!= null && Boolean.valueOf(deal.getIsRedeemed()) == true){
					merchantNameTextView.setEnabled(true);
					merchantBriefTextView.setEnabled(true);
				}else{
					merchantNameTextView.setEnabled(false);
					merchantBriefTextView.setEnabled(false);
				}
				
				// This is an exact class match, so a subclass of TabbingAllDealActivity keeps the
				// icon, unlike the instanceof checks used for the activePage extra.
				if(_activity.getClass().equals(TabbingAllDealActivity.class)) {
					imageIcon.setVisibility(View.GONE);
				}
				
				setRating(deal, view);
				
				// Greys the row while pressed and sets a fully transparent colour (alpha 0) on
				// release or cancel. Returning false lets the click listener still receive the
				// touch.
				view.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN)
							v.setBackgroundColor(Color.argb(222, 222, 222, 222));
						else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
							v.setBackgroundColor(0x0000FF00);

						return false;
					}
				});

				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View clickedView) {
                       
						// The callback runs on a new background thread, not the UI thread, and the
						// tap handling below does not wait for it.
						if (listItemAction != null) {
							new Thread(new Runnable() {
								public void run() {
									listItemAction.doAction();
							}}).start();
						}
						
						logger.debug(String.format("Tapping on deal id:%s, merchant name: %s with flag : " + isProcessing, deal.getId(), deal.getMerchantname()));
						
						// Offline, or when GlobalParameter.NOINTERNET_CONN is 1, the detail comes
						// from the local database; otherwise actionDealDetail decides.
						if(!isProcessing) {
							isProcessing = true;
							
							if(!InternetConnection.checkInternetConnectionOn(_activity, 1)) { 
								actionLocalDetail(deal); 
							} else if(GlobalParameter.NOINTERNET_CONN == 1){
								actionLocalDetail(deal); 
							} else {
								actionDealDetail(deal);
							}
						}
					}
				});
			}
			
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
			new AlertDialog.Builder(_activity)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.service_unavail_title)
			.setMessage(R.string.service_unavail_msg)
			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
	
				}
			})
			.show();
		}
		
		return view;

	}

	/**
	 * Rates 3 fills indices 0 to 2 and leaves 3 and 4 empty. Zero or less gives five empty icons,
	 * and 5 or more gives five full ones. Views are looked up by id on each call, not through
	 * ViewHolder.
	 */
	public void setRating(Deal deal, View view) {
		ImageView rateImg0=null;
		int intRate = deal.getRates();

		for (int i = 0; i < ratingViewIds.length; i++) {
			rateImg0 = (ImageView) view.findViewById(ratingViewIds[i]);
			rateImg0.setImageBitmap(i < intRate ? rateFull : rateEmpty);
		}
	}

	/**
	 * Repositories are opened here and closed on both branches before any activity starts.
	 */
	private void actionLocalDetail(Deal deal) {
		logger.debug(String.format("Get deal (id:%s, merchant name:%s) from DB", deal.getId(),deal.getMerchantname()));
		DealDetailRepository dealDetailRepository = new DealDetailRepository(_activity);
		DealDetail dealDetail;
		
		OutletsRepository outletsRepository = new OutletsRepository(_activity);
		outletsRepository.open();
		
		dealDetailRepository.open();
		if(dealDetailRepository.checkDealExist(deal.getId())) {
			dealDetail = dealDetailRepository.getDeal(deal.getId());

			DealOutletRepository dealOutletRepository = new DealOutletRepository(_activity);
			dealOutletRepository.open();
			// Outlet ids come from the deal-outlet link table and are turned into Outlet records
			// through the outlets repository, which is already open.
			ArrayList<String> arrOutletId = dealOutletRepository.GetOutletIDs(deal.getId());
			dealOutletRepository.close();
			ArrayList<Outlet> outlets = outletsRepository.getAllOutletsByID(arrOutletId); 
			dealDetail.setOutletList(outlets);

			outletsRepository.close();
			dealDetailRepository.close();

			// Moves the deal's own outlet to the front by swapping it with index 0. For example,
			// [A, B, C] with outlet id C becomes [C, B, A]; a match at index 0 needs no swap.
			if(outlets!=null && !StringHelpers.isNull(deal.getOutletId())) {
				for(int i=0; i<outlets.size(); i++) {
					if(deal.getOutletId().equals(outlets.get(i).getId()) && i>0) {
						Outlet temporaryOutlet = outlets.get(0);
						dealDetail.getOutletList().set(0, outlets.get(i));
						dealDetail.getOutletList().set(i, temporaryOutlet);
						break;
					}
				}
			}

			DataCache.getInstance().setDetailDeal(dealDetail);			

			// insert record DealAccess
			DealAccess dealAccess = DealBuilder.buildDealAccessDetail(
					"detail", 
					"NORMAL", 
					dealDetail.getId());
			
			// Only this local path writes an access record; actionDealDetail and GetDealDetailTask
			// write none.
			DealAccessRepository repo = new DealAccessRepository(_activity);
			repo.open();
			repo.addDealAccess(dealAccess);
			System.out.println("[tested] [LIST] ADDED DEAL DETAIL " + dealAccess.getDealaccess_content() + " with date : " + dealAccess.getDealaccess_createdat());
			repo.close();

			// activePage carries the caller's class name, except that any TabbingAllDealActivity
			// instance, subclasses included, reports that class's name.
			Intent i = new Intent(_activity,TabbingDealActivity.class);
			if (_activity instanceof TabbingAllDealActivity) {
				i.putExtra("activePage", TabbingAllDealActivity.class.getName());
			} else {
				i.putExtra("activePage", _activity.getClass().getName());
			}
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			_activity.overridePendingTransition(0, 0);
			_activity.startActivity(i);
		} else {
			outletsRepository.close();
			dealDetailRepository.close();
			
			Intent i = new Intent(_activity, NoDetailDealActivity.class);
			i.putExtra("activePage", _activity.getClass().getName());
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			_activity.overridePendingTransition(0, 0);
			_activity.startActivity(i);
		}
		
		isProcessing = false;
	}

	/**
	 * Checks the connection again. Offline, it loads the detail and the deal's outlets from local
	 * tables and opens TabbingDealActivity, without the checkDealExist call that actionLocalDetail
	 * makes. Online, it starts GetDealDetailTask in parallel with the deal id and outlet id, and
	 * isProcessing stays set until that task ends.
	 */
	private void actionDealDetail(Deal deal) {
		DealDetailRepository dealDetailRepository = new DealDetailRepository(_activity);
		OutletsRepository outletsRepository = new OutletsRepository(_activity);
		if(!InternetConnection.checkInternetConnectionOn(_activity, 1)) {
			outletsRepository.open();
			dealDetailRepository.open();
			DealDetail dealDetail = dealDetailRepository.getDeal(deal.getId());
			// Outlets come from getAllDealOutlet here, not through the deal-outlet link table.
			ArrayList<Outlet> outlets = outletsRepository.getAllDealOutlet(deal.getId());
			dealDetail.setOutletList(outlets);
			
			if(outlets!=null && !StringHelpers.isNull(deal.getOutletId())) {
				for(int i=0; i<outlets.size(); i++) {
					if(deal.getOutletId().equals(outlets.get(i).getId()) && i>0) {
						Outlet temporaryOutlet = outlets.get(0);
						dealDetail.getOutletList().set(0, outlets.get(i));
						dealDetail.getOutletList().set(i, temporaryOutlet);
						break;
					}
				}
			}
			
			outletsRepository.close();
			dealDetailRepository.close();
			DataCache.getInstance().setDetailDeal(dealDetail);
			
			logger.debug(String.format("Show detail of deal (id:%s, merchant name:%s)", deal.getId(),deal.getMerchantname()));
			
			Intent i = new Intent(_activity,TabbingDealActivity.class); 
			if (_activity instanceof TabbingAllDealActivity) {
				i.putExtra("activePage", TabbingAllDealActivity.class.getName());
			} else {
				i.putExtra("activePage", _activity.getClass().getName());
			}
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			_activity.overridePendingTransition(0, 0);
			_activity.startActivity(i);
			isProcessing = false;
		} else {
			logger.debug(String.format("Get deal (id:%s, merchant name:%s) from server", deal.getId(),deal.getMerchantname()));
			AsynctaskUtils.executeAsyncTaskParallel(new GetDealDetailTask(_activity), new String[]{deal.getId(), deal.getOutletId()});
		}
	}

	/**
	 * Run on each row tap when set; null skips it.
	 */
	private ListItemAction listItemAction;
	
	public void setListItemAction(ListItemAction listItemAction) {
		this.listItemAction = listItemAction;
	}

	/**
	 * Holds a row's child views in the row tag so that reused rows skip findViewById. The rating
	 * views are not held here.
	 */
	static class ViewHolder {
		ImageView pubImageView;
		TextView merchantNameTextView;
		TextView merchantBriefTextView;
		ImageView imageIcon;
	}
	
	// get deal detail from service
	private class GetDealDetailTask extends ProgressAsyncTask<String, Void, String> {
		String errCode = "";
		String dealId = "";

		public GetDealDetailTask(Context context) {
			super(context);
		}
		
		/**
		 * Each cancel path clears isProcessing so that a later tap is handled again.
		 */
		@Override
		protected void onCancelled() {
			isProcessing = false;
			super.onCancelled();
		}

		@Override
		protected void onCancelled(String result) {
			isProcessing = false;
			super.onCancelled(result);
		}

		@Override
		public void onProgressCancel() {
			isProcessing = false;
		}

		@Override
		protected String doInBackground(String... args) {
			String returnCode = "00";
			try {
				dealId = args[0];
				// If the activity is finishing when the reply arrives, nothing is parsed or stored
				// and "00" is returned. onPostExecute then stops at its own isFinishing check.
				String xmlFile = XMLPost.post(Config.URL_ROOT + Constants.URL_DETAIL_DEAL, XMLRequest.dealDetail(dealId));
				logger.debug(xmlFile);
				if (_activity.isFinishing()) return "00";

				DealDetailHandler dealHandler = new DealDetailHandler();
				DataParser.parse(dealHandler, xmlFile);
				
				// update dealDetail table
				DealDetailRepository dealDetailRepository = new DealDetailRepository(_activity);
				dealDetailRepository.open();
				// An existing row for this id is updated; otherwise the parsed detail is inserted.
				if(dealDetailRepository.checkDealExist(dealId)) {
					dealDetailRepository.updateDealDetail(dealHandler.getDealDetail());
				} else {
					dealDetailRepository.addDealDetail(dealHandler.getDealDetail());
				}
				dealDetailRepository.close();

				// For InphoMall, a missing floor on the first outlet is looked up in the local
				// floor table by its floor id as a string. Other app types instead move the outlet
				// named by args[1] to the front, as actionLocalDetail does. Either change comes
				// after the detail row above is written.
				if("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
					if(dealHandler.getDealDetail().getOutletList()!=null && !dealHandler.getDealDetail().getOutletList().isEmpty() && dealHandler.getDealDetail().getOutletList().get(0).getFloor()==null) {
						FloorRepository floorRepository = new FloorRepository(_activity);
						floorRepository.open();
						dealHandler.getDealDetail().getOutletList().get(0).setFloor(floorRepository.getFloor(dealHandler.getDealDetail().getOutletList().get(0).getFloorId()+""));
						floorRepository.close();
					}
				} else {
						if(dealHandler.getDealDetail().getOutletList()!=null && !StringHelpers.isNull(args[1])) {
							for(int j=0; j<dealHandler.getDealDetail().getOutletList().size(); j++) {
								if(args[1].equals(dealHandler.getDealDetail().getOutletList().get(j).getId()) && j>0) {
									Outlet temporaryOutlet = dealHandler.getDealDetail().getOutletList().get(0);
									dealHandler.getDealDetail().getOutletList().set(0, dealHandler.getDealDetail().getOutletList().get(j));
									dealHandler.getDealDetail().getOutletList().set(j, temporaryOutlet);
									break;
								}
							}
						}
					
				}
				
				DataCache.getInstance().setDetailDeal(dealHandler.getDealDetail());

				// update oulet information
				OutletsRepository outletsRepository = new OutletsRepository(_activity);
				// Outlets are stored under this deal id after the floor fill or reorder.
				outletsRepository.addDealOutlets(dealId, dealHandler.getDealDetail().getOutletList());
			} catch (Exception e) {
				// Any failure in the request, parsing or storage ends here with "01", which
				// onPostExecute turns into the service-unavailable alert.
				errCode = "01";
				logger.error("Get Deal Failed", e);
				return returnCode = "01";
			}
			return returnCode;
		}

		// can use UI thread here
		protected void onPostExecute(final String result) {
			// The guard is cleared and the dialog closed before the finishing check, so both
			// happen even when the activity is leaving.
			isProcessing = false;
			dismissProgressDialog();

			if(_activity.isFinishing()) return;

			// "00" opens TabbingDealActivity with the same activePage rule as the local paths.
			if(result.equals("00")){
				if (errCode.equals("01")) {
					logger.error("DealList | errCode = " + errCode);
					CommonUtils.alertServiceUnavailable(_activity);
				} else {
					Intent i = new Intent(_activity,TabbingDealActivity.class);
					if (_activity instanceof TabbingAllDealActivity) {
						i.putExtra("activePage", TabbingAllDealActivity.class.getName());
					} else {
						i.putExtra("activePage", _activity.getClass().getName());
					}
					i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					_activity.overridePendingTransition(0, 0);
					_activity.startActivity(i);
				}
			} else {
				CommonUtils.alertServiceUnavailable(_activity);
			}
		}
	}

	/**
	 * Called on a background thread from the row click listener.
	 */
	public interface ListItemAction {
		public void doAction();
	}
	
}
