/*
 * Shows the list of floors and opens a floor when a row is tapped. Floors come from DataCache, or
 * on a cache miss from FloorRepository, whose result is stored back in the cache. If no list is
 * found, onResume sends the user to SplashPage and closes this screen. A tap logs a Flurry "Floor
 * Detail" event on a separate thread and starts FloorPlanAsyncTask for that floor. onNewIntent
 * re-reads the cache and rebinds the adapter, or restarts at SplashPage when the list view was
 * never bound.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.SplashPage;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.storage.FloorRepository;
import com.milenex.inphoshop.android.task.FloorPlanAsyncTask;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FloorListActivity extends BaseScreenActivity {

	private static final Logger logger = LoggerFactory.getLogger(FloorListActivity.class);
	private ListView floorListView;
	/**
	 * Shared by the adapter and the click listener; the tapped row's position is used directly as
	 * an index into this list.
	 */
	private ArrayList<Floor> floors;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.floors);
		// Fall back to the local repository when the floors are not cached yet.
		floors = DataCache.getInstance().getAllFloorList();
		if (floors == null) {
			FloorRepository floorRepo = new FloorRepository(this);
			floorRepo.open();
			floors = floorRepo.getAllFloor();
			DataCache.getInstance().setAllFloorList(floors);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Null here means neither the cache nor the repository supplied floors, so the screen
		// cannot be built.
		if (floors == null) {
			Intent i = new Intent(FloorListActivity.this, SplashPage.class);
			startActivity(i);
			finish();
		} else {
			floorListView = (ListView) findViewById(R.id.floor_list);
			// The adapter and click listener are set again on every resume, always from the
			// current floors field.
			floorListView.setAdapter(new FloorListAdapter(this, R.layout.listview_item_floor, R.id.floor_item, floors));
			floorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long id) {
					final Floor floor = floors.get(position);
					// Tracking runs on its own thread so the tap handler does not wait for the
					// Flurry session start, event and end calls.
					new Thread(new Runnable() {
						@Override
						public void run() {
							logger.debug("Opening floor " + floor.getFloorName());
							FlurryAgent.onStartSession(FloorListActivity.this, Config.FLURRY_API);
							//Init floorId and floorName for tracking
							Map<String, String> params = new HashMap<String, String>();
							params.put("floorId", Integer.toString(floor.getFloorId()));
							params.put("floorName", floor.getFloorName());
							FlurryAgent.onEvent("Floor Detail", params);
							FlurryAgent.onEndSession(FloorListActivity.this);
						}
					}).start();
					// Started right after the tracking thread without waiting for it, so tracking
					// and floor plan loading proceed independently.
					AsynctaskUtils.executeAsyncTaskParallel(new FloorPlanAsyncTask(FloorListActivity.this, floor));
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the cache has no list, nothing is rebound.
		floors = DataCache.getInstance().getAllFloorList();
		if (floors != null) {
			// floorListView is assigned only in onResume, so null here means the list was never
			// shown and the screen restarts from SplashPage.
			if (floorListView == null) {
				Intent i = new Intent(FloorListActivity.this, SplashPage.class);
				startActivity(i);
				finish();
			} else {
				floorListView.setAdapter(new FloorListAdapter(this, R.layout.listview_item_floor, R.id.floor_item,
						floors));
			}
		}

	}

	class FloorListAdapter extends ArrayAdapter<Floor> {
		public FloorListAdapter(Activity activity, int resource, int textViewResourceId,
				ArrayList<Floor> floors) {
			super(activity, resource, textViewResourceId, floors);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// ArrayAdapter inflates or reuses the row, then the text is replaced with
			// getFloorName, so the row does not show the Floor's toString.
			View view = super.getView(position, convertView, parent);
			TextView floorItem = (TextView) view.findViewById(R.id.floor_item);
			final Floor floor = getItem(position);
			floorItem.setText(floor.getFloorName());
			return view;
		}

	}
}
