/*
 * Fetches a floor's plan path in the background behind a progress dialog, then opens
 * ShowFloorPlanWithPinPointActivity with that path. The optional outlet supplies the title, floor
 * and area id used to pin it on the plan. The context must be an Activity, since the constructor
 * casts it.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.service.FloorPlanService;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.StringHelpers;

/**
 * Retrieve the floor plan file and start the ShowFloorPlanWithPinPointActivity.
 * 
 */
class ShowFloorPlanWithPinPointAsyncTask extends ProgressAsyncTask<Floor, Void, String> {

	private Outlet outlet;
	private Activity _activity;

	public ShowFloorPlanWithPinPointAsyncTask(Context context, Outlet outlet) {
		super(context);
		this.outlet = outlet;
		_activity = (Activity)context;
	}

	@Override
	protected String doInBackground(Floor... params) {
		// Only the first floor argument is used, so execute must be given at least one.
		Floor floor = params[0];
		
		return FloorPlanService.getInstance().retrieve(floor);
	}

	@Override
	protected void onPostExecute(String floorPath) {

		dismissProgressDialog();

		// The screen opens when a path came back, or when the path is null but the connection
		// check passes. Nothing opens if the activity is already finishing.
		if (floorPath != null || InternetConnection.checkInternetConnectionOn(_activity, 0)) {
			
			if(!_activity.isFinishing()){
				
				Intent intent = new Intent(_context,ShowFloorPlanWithPinPointActivity.class);
				
				intent.putExtra(ShowFloorPlanActivity.KEY_URL, floorPath);
				if (outlet != null) {
					// The title has the form "name, floor unit", for example "Shop, Level 2 B12";
					// a missing floor leaves the floor part empty.
					intent.putExtra(ShowFloorPlanActivity.KEY_TITLE, outlet.getOutletname() + ", " + ( outlet.getFloor() != null ? outlet.getFloor().getFloorName() : "" ) + " " + StringHelpers.filterString(outlet.getFloorUnitName()));
					intent.putExtra("floor", outlet.getFloor());
					intent.putExtra("areaId", outlet.getFloorUnitId());
				}
				// Passes on the caller's "activePage", falling back to getActivePage when
				// StringHelpers reports it null.
				intent.putExtra("activePage", StringHelpers.isNull(_activity.getIntent().getStringExtra("activePage"))?getActivePage():_activity.getIntent().getStringExtra("activePage"));			
				_context.startActivity(intent);
				
			}					
		}
	}
	
	/**
	 * Default fallback page, used only when the calling intent carries no active page.
	 */
	protected String getActivePage(){
		return FloorListActivity.class.getName();
	}
}
