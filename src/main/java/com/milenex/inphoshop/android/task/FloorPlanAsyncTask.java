/*
 * Fetches the floor plan URL for one floor in the background and opens a web view screen with it,
 * or alerts that no cached plan exists. onPreExecute replaces the progress message after the base
 * setup. doInBackground returns the URL, or null when retrieval throws. onPostExecute turns that
 * URL plus the floor's id and name into intent extras. The three protected hooks let a subclass
 * change the target activity, the "activePage" extra and whether a "title" extra is sent.
 */
package com.milenex.inphoshop.android.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.FloorInfoActivity;
import com.milenex.inphoshop.android.activity.view.FloorListActivity;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.service.FloorPlanService;

public class FloorPlanAsyncTask extends ProgressAsyncTask <Void, Void, String>{
	
	private Floor floor;
	private Activity activity;
	     
	public FloorPlanAsyncTask(Activity context, Floor floor){
		super(context);
		this.floor = floor;
		this.activity = context;
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
		progress.setMessage(activity.getString(R.string.loading_floor_map));
	}
	
	@Override
	protected String doInBackground(Void... params) {
			
		
		try {
			String floorPlanURL = FloorPlanService.getInstance().retrieve(floor);	
		
			return floorPlanURL;

		} catch (Exception e) {
			logger.error("Error retrieving floorplan with id: "+floor.getFloorId()+" ("+floor.getFloorName()+")", e);
		}
		// Null is the only failure signal read by onPostExecute; a null returned by retrieve
		// itself leads to the same "not cached" alert.
		return null;
	}
	
	@Override
	protected void onPostExecute(String floorPlanURL) {
		dismissProgressDialog();
		
		if (!activity.isFinishing()){
			if(floorPlanURL == null){
				
				new AlertDialog.Builder(activity)
				  .setIcon(android.R.drawable.ic_dialog_alert)
				  .setTitle(R.string.no_cache_available_title)
				  .setMessage(R.string.floorplan_not_cached_msg)
				  .setNeutralButton("OK", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
						  dialog.dismiss();
					  }
				  })
				 .show();				
			}else{
				// The target class comes from the overridable hook, not from a fixed activity.
				Intent intent = new Intent(_context, getWebViewActivityClass());
				intent.putExtra("url", floorPlanURL);		
				// The base hook returns false, so this class never sends a "title" extra unless a
				// subclass overrides showTitle.
				if (showTitle())
					intent.putExtra("title", floor.getFloorName());
				intent.putExtra("floorId", floor.getFloorId());
				intent.putExtra("floorName", floor.getFloorName());
				intent.putExtra("activePage", getActivePageName());
				_context.startActivity(intent);
			}	
		}
		
	
	}
	
	/**
	 * Override to open the URL in a different activity.
	 */
	protected Class<? extends Activity> getWebViewActivityClass(){
		return FloorInfoActivity.class;
	}
	
	/**
	 * The returned name travels as the "activePage" extra, defaulting to the floor list screen.
	 */
	protected String getActivePageName(){
		return FloorListActivity.class.getName();
	}
	
	/**
	 * Controls whether the floor name is also passed as "title".
	 */
	protected boolean showTitle(){
		return false;
	}
	
}
