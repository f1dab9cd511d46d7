/*
 * Loads one outlet and its deals by outlet id, then opens the outlet detail screen, a no-deal
 * screen or a service-unavailable alert. doInBackground fills the shared data field. For the
 * "InphoMall" app type it posts an XML request when online, parses it, stores the result in
 * OutletsRepository and caches the first deal and the merchant in DataCache. Offline, or after any
 * exception, it falls back to setOutletData, which reads the outlet and its deals from local
 * repositories. Other app types fetch from the server without storing anything. onPostExecute
 * publishes the outlet and a deal to DataCache, copies floorId and floorName from the current
 * activity's intent and starts the next activity.
 */
package com.milenex.inphoshop.android.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.FloorListActivity;
import com.milenex.inphoshop.android.activity.view.NoDetailDealActivity;
import com.milenex.inphoshop.android.activity.view.OutletDetailActivity;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.DealAccess;
import com.milenex.inphoshop.android.field.model.DealDetail;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.OutletDetailHandler;
import com.milenex.inphoshop.android.storage.DealAccessRepository;
import com.milenex.inphoshop.android.storage.DealDetailRepository;
import com.milenex.inphoshop.android.storage.OutletsRepository;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.DealBuilder;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.ArrayList;

public class OutletDetailAsyncTask extends ProgressAsyncTask<String, Void, OutletDetailData> {
	private static final Logger logger = LoggerFactory.getLogger(OutletDetailAsyncTask.class);
	
	/**
	 * Written by doInBackground and setOutletData on the background thread; a null value at the
	 * end means no outlet was found anywhere.
	 */
	private OutletDetailData data = null;
	private Activity activity;
	private String activePage;
	
	
	/**
	 * Leaves activePage null, so the detail screen later gets the floor list name as its
	 * "activePage" and the no-deal screen gets none.
	 */
	public OutletDetailAsyncTask(Context context){
		super(context);           
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		this.activity = (Activity)context;       
	}
	
	public OutletDetailAsyncTask(Context context, String activePage){
		super(context);           
		this.activity = (Activity)context;       
		this.activePage = activePage;
	}
	
	@Override
	protected OutletDetailData doInBackground(String... params) {
		// Only the first parameter is used as the outlet id; any further ones are ignored.
		if (params == null || params.length < 1)
			throw new IllegalArgumentException("Need the param of outlet id");

		String outletId = params[0];
		
		// Cleared first so that a null result means neither the server nor local storage produced
		// an outlet.
		data = null;
		
		try {
            
			// Calling equalsIgnoreCase on the literal means a null APP_TYPE takes the else branch
			// instead of throwing.
			if("InphoMall".equalsIgnoreCase(Config.APP_TYPE)){      
                
                if (InternetConnection.checkInternetConnectionOn()){
                    
                    String responseXML = XMLPost.post(Config.URL_ROOT + Constants.URL_OUTLET_DETAIL, XMLRequest.getOutletDetail(outletId));            
                    OutletDetailHandler handler = new OutletDetailHandler();            
                    DataParser.parse(handler, responseXML);
                    
                    Outlet outletFromServer = handler.getOutlet();
                    
                    OutletsRepository outletRepo = new OutletsRepository(_context);                    
                    
                    // With deals, the outlet and its deals are updated together inside the
                    // open/close pair; without deals, only the outlet record is created.
                    if (handler.getDeals() != null){
                        
						outletRepo.open();
						outletRepo.updateOutletAndDeals(outletFromServer, handler.getDeals());
                        outletRepo.close();
                        
                    }else{
                        
                        outletRepo.createOutlet(outletFromServer);
                    }                   
    				
                    if (data == null)
                        data = new OutletDetailData();
                    
                    data.outlet = outletFromServer;
                    data.deals = handler.getDeals();                     
                    // Only the first deal is cached. A non-null but empty list makes get(0) throw,
                    // which lands in the catch and triggers the local fallback.
                    DataCache.getInstance().setDetailDeal(handler.getDeals() != null ? handler.getDeals().get(0) : null);              
                    
                    DataCache.getInstance().setMerchant(handler.getMerchant());                 
                
                }else{
                    
                    // Offline, the outlet comes only from local storage; a missing record leaves
                    // data null and leads to the alert.
                    setOutletData(outletId);                   
                }
                
			}else{
                
                // This branch has no connectivity check and stores nothing locally.
                String responseXML = XMLPost.post(Config.URL_ROOT + Constants.URL_OUTLET_DETAIL, XMLRequest.getOutletDetail(outletId));          
                OutletDetailHandler handler = new OutletDetailHandler();            
                DataParser.parse(handler, responseXML);
    		
                // The holder is created even when the handler yields no outlet, so onPostExecute
                // can receive data whose outlet is null.
                data = new OutletDetailData();
                Outlet outletFromServer = handler.getOutlet(); 
                data.outlet = outletFromServer;
                data.deals = handler.getDeals();                    
            }
							
		} catch (Exception e) {
			logger.error("OutletDetailAsyncTask.java", e);
			
			// check if there is offline data we can show
			setOutletData(outletId);
		}
		
		return data;
	}
    
    /**
     * Looks up the outlet by id in the local store. Without a match, data is left as it was. With
     * a match, it takes the first outlet, loads its stored deals and either records a detail
     * access for the first deal or clears the cached deal and caches the outlet's merchant.
     */
    private void setOutletData(String outletId){
        
        OutletsRepository outletRepo = new OutletsRepository(_context);
        outletRepo.open();            
        ArrayList<String> outletIds = new ArrayList<String>();
        outletIds.add(outletId);            
        ArrayList<Outlet> outlets = outletRepo.getAllOutletsByID(outletIds);
        
        if (outlets != null && outlets.size() > 0){
            
            if (data == null)
                data = new OutletDetailData();
            
            data.outlet = outlets.get(0);
                                            
            // retrieve the associated deals
            DealDetailRepository dealDetailRepo = new  DealDetailRepository(_context);
            dealDetailRepo.open();
            ArrayList<DealDetail> deals = dealDetailRepo.getDealDetailListByOutletId(outletId);   
            dealDetailRepo.close();
            
            // With no stored deals, data.deals keeps its earlier value, null on the offline path,
            // so onPostExecute takes the outlet-without-deals branch.
            if (deals != null && deals.size() > 0){
                
                // set deal list regardless
                data.deals = deals;
                
                // record the detail access of the first deal
                DealAccess dealAccess = DealBuilder.buildDealAccessDetail("detail", "NORMAL", data.deals.get(0).getId());
                DealAccessRepository repo = new DealAccessRepository(_context);
                repo.open();            
                repo.addDealAccess(dealAccess);
                System.out.println("[tested] [FLOOR] ADDED DEAL DETAIL " + dealAccess.getDealaccess_content() + " with date : " + dealAccess.getDealaccess_createdat());
                repo.close();  
                
            }else{
                
                DataCache.getInstance().setDetailDeal(null);  
                DataCache.getInstance().setMerchant(outlets.get(0).getMerchant());
            }           
        }       
    }
	
	@Override
	protected void onPostExecute(OutletDetailData data) {
		dismissProgressDialog();
		
		if (!activity.isFinishing()){	
			
			// A null holder means both server and local lookups failed, which leads to the
			// service-unavailable alert.
			if (data != null) {
				
				if("InphoMall".equalsIgnoreCase(Config.APP_TYPE)){
					
					// handle regardless if merchant has deal or not
					if (data != null && data.outlet != null && data.deals != null){					                   
						                
						// Only outlets with a non-null deal list reach this branch; an empty list
						// still comes here and caches a null deal.
						Intent intent = new Intent(_context, OutletDetailActivity.class);    
            			// add active page name as param
            			intent.putExtra("activePage", StringHelpers.isNull(this.activePage) ? FloorListActivity.class.getName() : this.activePage);
						
						DataCache.getInstance().setOutlet(data.outlet);

						// an outlet will have list of deals associated with it, just get the first one for now
						DealDetail deal = null;
						if (data.deals != null && data.deals.size() > 0)
							deal = data.deals.get(0);
						DataCache.getInstance().setDetailDeal(deal);
						
						// keep the floorId params, if available
						Intent previousIntent = ((Activity)_context).getIntent();
						// Zero is the "absent" default, so a floor id of 0 is never forwarded.
						int floorId = previousIntent.getIntExtra("floorId", 0);                
                        if (floorId != 0)
							intent.putExtra("floorId", floorId);
						
						String floorName = previousIntent.getStringExtra("floorName");
						if (!StringHelpers.isNull(floorName))
							intent.putExtra("floorName", floorName);
						
						_context.startActivity(intent);
                    
					}else if (data != null && data.outlet != null){
						// the outlet has no deals
						
						Intent intent = new Intent(_context, OutletDetailActivity.class); 
            			//add active page name as param
            			intent.putExtra("activePage", StringHelpers.isNull(this.activePage) ? FloorListActivity.class.getName() : this.activePage);
							
						DataCache.getInstance().setOutlet(data.outlet);
						                    
						// keep the floorId params, if available
						Intent previousIntent = ((Activity)_context).getIntent();                  
    					int floorId = previousIntent.getIntExtra("floorId", 0);                
                        if (floorId != 0)
							intent.putExtra("floorId", floorId);
												
						// keep the floorName if available
						String floorName = previousIntent.getStringExtra("floorName");                    
						if (!StringHelpers.isNull(floorName))
							intent.putExtra("floorName", floorName);
    		
                        _context.startActivity(intent);
							
                    }else{ // activity to display there is no deal for this outlet
                        
                        Intent i = new Intent(activity, NoDetailDealActivity.class);
                        
                        // keep active page retained
                        if(!StringHelpers.isNull(this.activePage))
                            i.putExtra("activePage", this.activePage);
                        
                        activity.startActivity(i);
                    }
				}else if (data != null && data.outlet != null){
					
					Intent intent = new Intent(_context, OutletDetailActivity.class);
					intent.putExtra("activePage", FloorListActivity.class.getName());
					
					DataCache.getInstance().setOutlet(data.outlet);
					
					// without deals, build one from the outlet's merchant
					DealDetail deal;
					// Uses the first server deal when present; otherwise a deal is assembled from
					// the outlet's merchant so the detail screen always has one.
					if (data.deals != null && data.deals.size() > 0){
						deal = data.deals.get(0);
					}else{
						deal = new DealDetail();
						// This path requires the outlet to carry a non-null merchant, or the
						// following calls throw on the UI thread.
						Merchant merchant = data.outlet.getMerchant();
						deal.setMerchantId(merchant.getMerchantId());
						deal.setMerchantname(merchant.getMerchantName());
						deal.setMerchantdescription(merchant.getDescription());
						deal.setWebsite(merchant.getWebsite());
						deal.setOutletList(new ArrayList<>());
						deal.getOutletList().add(data.outlet);
					}
					DataCache.getInstance().setDetailDeal(deal);
					
					// keep the floorId params, if available
					Intent previousIntent = ((Activity)_context).getIntent();
					int floorId = previousIntent.getIntExtra("floorId", 0);
					if (floorId != 0)
						intent.putExtra("floorId", floorId);
					
					String floorName = previousIntent.getStringExtra("floorName");
					if (!StringHelpers.isNull(floorName))
						intent.putExtra("floorName", floorName);
					
					_context.startActivity(intent);
				}
			}	else {
				// Shown only when data is null; a finishing activity gets nothing.
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle(activity.getResources().getString(R.string.service_unavail_title));
				alert.setMessage(activity.getResources().getString(R.string.service_unavail_msg));
				alert.setIcon(android.R.drawable.ic_dialog_alert);				
				alert.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();				 			
					}
				});	
				alert.show();
			}	
		}
		
	}

}
