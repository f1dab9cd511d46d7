/*
 * Fetches one deal's detail from the server on a background thread, saves it locally and then
 * opens the deal screen. doInBackground posts an XML request for the deal id and parses the reply.
 * It updates or inserts the SQLite row, sends an analytics event, adjusts the outlet list, caches
 * the detail in DataCache and stores its outlets. The fields flag and errCode are written in
 * doInBackground and read by onPostExecute. onPostExecute uses them with the returned code to
 * choose between a no-internet dialog, a service-unavailable alert or starting
 * TabbingDealActivity.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.flurry.android.FlurryAgent;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.DealDetail;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.DealDetailHandler;
import com.milenex.inphoshop.android.storage.DealDetailRepository;
import com.milenex.inphoshop.android.storage.FloorRepository;
import com.milenex.inphoshop.android.storage.OutletsRepository;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.HashMap;

/** 
 * Async task for getting deal detail from server.
 * 
 */
public class DetailDealTask extends ProgressAsyncTask <String, Void, String>{
	
	protected static final Logger logger = LoggerFactory.getLogger(DetailDealTask.class);
	/**
	 * Set to 1 in doInBackground when either connectivity check fails; onPostExecute then shows
	 * the no-internet dialog instead of opening the deal.
	 */
	private int flag=0;
	/**
	 * Empty unless the second constructor is used; a non-empty id is moved to the front of the
	 * outlet list when the app type is not InphoMall.
	 */
	private String outletId="";
	/**
	 * Set to "01" only in the exception handler, which also returns "01" as the result.
	 */
	String errCode="";
	
	 public DetailDealTask(Context context){
			super(context);
	  }
	 
	 public DetailDealTask(Context context, String outletId){
		 super(context);
		 this.outletId = outletId;
	 }

	@Override
	protected String doInBackground(String... params){
		String returnCode="00";
		try {
			String dealId = params[0];
			
			 if(!InternetConnection.checkInternetConnectionOn()) {
				 flag=1;
				 returnCode = "00";
			 } else {
				 // A second check after InternetConnection reports a connection. The task only goes
				 // online if mobile or Wi-Fi is also connecting or connected.
				 ConnectivityManager conn = (ConnectivityManager) this._context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	 	          if(!checkInternetConnectionOn(conn)) {
	 	        	 flag=1;
	 	        	returnCode = "00";
	 	           } else {
	 	        	  DealDetailRepository rep = new DealDetailRepository(this._context);
						rep.open();
						// The request body is built from the deal id and posted to the detail
						// endpoint under Config.URL_ROOT; the XML reply is parsed into the
						// handler's DealDetail.
						String xmlStr=XMLPost.post(Config.URL_ROOT + Constants.URL_DETAIL_DEAL, XMLRequest.dealDetail(dealId));
						DealDetailHandler handler = new DealDetailHandler();
						DataParser.parse(handler, xmlStr);
						// Final so the analytics thread below can read it after this method moves
						// on.
						final DealDetail detail =handler.getDealDetail();
			               
			            //Check first before creating in SQLite
						// An existing row is updated rather than added again.
						if(rep.checkDealExist(dealId)){
							rep.updateDealDetail(detail);
						}else{
							rep.addDealDetail(detail);
						}
						rep.close();
						
						//For Flurry Features Detail Deal Event
			            new Thread(new Runnable(){

							@Override
							public void run() {
								// Runs on its own thread: opens a session, logs a "Get Detail"
								// event with name, brief and merchant, then ends the session.
								FlurryAgent.onStartSession(_context, Config.FLURRY_API);
				            	HashMap<String, String> dealValue = new HashMap<String, String>();
				            	dealValue.put("Deal Name", detail.getName());
				            	dealValue.put("Brief", detail.getBrief());
				            	dealValue.put("Merchant", detail.getMerchantname());
				            	FlurryAgent.onEvent("Get Detail", dealValue);
				            	FlurryAgent.onEndSession(_context);
							}
			            	
			            }).start();
			            
			            
	 	               // The app type picks the outlet fix-up. InphoMall fills in a missing floor;
	 	               // other types reorder the outlets.
	 	               if("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
		            	   //To deal with some deal doesn't have floor parameter 
		            	   if(handler.getDealDetail().getOutletList()!=null 
		            			   && !handler.getDealDetail().getOutletList().isEmpty()
		            			   && handler.getDealDetail().getOutletList().get(0).getFloor()==null){
		            		   // Only the first outlet is filled. Its floor is looked up by its
		            		   // floor id turned into a string.
		            		   FloorRepository floorRep = new FloorRepository(_context);
		            		   floorRep.open();
		            		   detail.getOutletList().get(0).setFloor(floorRep.getFloor(handler.getDealDetail().getOutletList().get(0).getFloorId()+""));
		            		   floorRep.close();
		            	   }
		               } else {
		            	   // Swaps the outlet whose id matches outletId into index 0. For example,
		            	   // with [A, B, C] and C's id, i is 2 and the list becomes [C, B, A]. A
		            	   // match at index 0 leaves the list unchanged.
		            	   if(detail.getOutletList()!=null && !StringHelpers.isNull(outletId))
		            		   for(int i=0;i<detail.getOutletList().size();i++){
		            			   if(detail.getOutletList().get(i).getId().equals(outletId))
		            				   if(i>0){
		            					   Outlet temporaryOutlet = detail.getOutletList().get(0);
		            					   detail.getOutletList().set(0, detail.getOutletList().get(i));
		            					   detail.getOutletList().set(i, temporaryOutlet);
		            					   break;
		            				   }
		            		   }
		               }
		               
		               // The adjusted detail is placed in the DataCache singleton before
		               // onPostExecute starts TabbingDealActivity.
		               DataCache.getInstance().setDetailDeal(detail);
		               
					   OutletsRepository outletsRep = new OutletsRepository(this._context);
					   // The outlets are stored under the deal id, in their final order after any
					   // swap above.
					   outletsRep.addDealOutlets(dealId, handler.getDealDetail().getOutletList());					
	              }
			}
			
		}catch (Exception e){
			errCode = "01";
			logger.error("Get Detail Failed", e);
			return errCode;
		}

		return returnCode;
	}
	
	@Override
	protected void onPostExecute(String res) {
		// The progress dialog is dismissed before any dialog or activity is shown.
		dismissProgressDialog();
		if (res.equals("00")){
			// The OK button has no action; the dialog only closes.
			if (flag==1){
				new AlertDialog.Builder(this._context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.no_internet_title)
				.setMessage(R.string.no_internet_msg)
				.setNeutralButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
			} else if (errCode.equals("01")){
				CommonUtils.alertServiceUnavailable(this._context);
			} else{
				Intent i = new Intent(this._context, TabbingDealActivity.class);
				// Passes the class name of the launching context as the "activePage" extra.
				i.putExtra("activePage", this._context.getClass().getName());
				this._context.startActivity(i);
			}
		} else{
			CommonUtils.alertServiceUnavailable(this._context);
			
		}
	}
	
	/**
	 * Checks ConnectivityManager's mobile and Wi-Fi networks. True if either is connecting or
	 * connected. Every other state, or a network the device lacks, gives false.
	 */
	public static boolean checkInternetConnectionOn(ConnectivityManager conn){
		boolean flag=false;
    	// Each stateOf call asks the ConnectivityManager again. A missing network gives null,
    	// which matches none of the states.
    	if(stateOf(conn, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED ||
    			stateOf(conn, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING||
    			stateOf(conn, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING ||
    			stateOf(conn, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
    	    flag=true;

    	} else if( 
    			stateOf(conn, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED ||  
    			stateOf(conn, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED  ) {
    	    flag=false;
    	}
    	return flag;
    }

	private static NetworkInfo.State stateOf(ConnectivityManager conn, int type) {
		// getNetworkInfo returns null for a network type the device lacks. Mapping that to a null
		// state keeps the comparisons in checkInternetConnectionOn from throwing.
		NetworkInfo info = conn.getNetworkInfo(type);
		return info == null ? null : info.getState();
	}

}
