/*
 * Loads merchant data in the background and then opens the merchant screen, or shows a
 * service-unavailable alert on failure. When the DataCache already holds both the merchant list
 * and the floor list, it launches a separate refresh thread and succeeds immediately; otherwise it
 * calls the blocking retrieve. doInBackground returns "00" or "01", and onPostExecute dismisses
 * the progress dialog before choosing the alert or the new screen.
 */
package com.milenex.inphoshop.android.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.MerchantActivity;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.service.MerchantService;

public class MerchantListAsyntask extends ProgressAsyncTask <Void, Void, String>{
	
	private static final Logger logger = LoggerFactory.getLogger(MerchantListAsyntask.class);
	
	private Activity activity;
	
	public MerchantListAsyntask(Activity activity){
		super(activity);
		this.activity = activity;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		// fetch the merchant data; if already cached, refresh it in a separate thread
		try {		
			// Only when both cached lists are non-null does the task skip the blocking load; one
			// missing list forces a full retrieve.
			if (DataCache.getInstance().getMerchantList() != null &&
					DataCache.getInstance().getAllFloorList() !=null){
				// The refresh runs detached from this task, so the merchant screen may open before
				// the update ends, and its errors never reach the catch below.
				new Thread(new Runnable() {
					@Override
					public void run() {
						MerchantService.getInstance().retrieveUpdate();
				    }
				  }).start();				
			} else 
				MerchantService.getInstance().retrieve();			
			return "00";
		} catch (Exception e) {
			 logger.error("Error retrieve merchant data.", e);	
		}
		return "01";
	}
	
	@Override
	protected void onPostExecute(String result) {
		dismissProgressDialog();	
		
		// Skips all UI for an activity that is already finishing.
		if (!activity.isFinishing()){
			if (result.equals("01")) {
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
			} else {
				Intent intent = new Intent(activity,MerchantActivity.class);
				activity.startActivity(intent);  
			}  
		}
		
		
		
	}
}
