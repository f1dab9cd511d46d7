/*
 * Lists the current login's favourite deals from local storage, with a delete icon on each row.
 * getFavoritesFromSqlLite reloads the list on resume and on a new intent, and shows an empty-state
 * layout when there are none. Deleting asks for confirmation and checks the connection twice. It
 * then runs RemoveFavoriteDealTask, which posts the removal, deletes the local row, refreshes
 * DataCache's favourite list and bumps GlobalParameter.HASLOAD_FAV before the list is reloaded. If
 * DataCache has no new-deal list at creation, the activity hands over to SplashPage and finishes.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.SplashPage;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.layout.DealListAdapter;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.GenericHandler;
import com.milenex.inphoshop.android.storage.FavoritesRepository;
import com.milenex.inphoshop.android.tools.GlobalParameter;
import com.milenex.inphoshop.android.tools.SizeScaler;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * Show user favorites from local storage.
 * 
 */
public class FavouritesActivity extends BaseScreenActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.favorites);
		// With no new-deal list in DataCache, control goes back to SplashPage and this screen is
		// finished.
		if (DataCache.getInstance().getNewDealList()==null){
			logger.debug("FavoritesActivity: no newDealList");
			Intent i = new Intent(this,SplashPage.class);
			startActivity(i);
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the list each time the activity comes to the foreground, so removals made
		// elsewhere show up.
		getFavoritesFromSqlLite();
	}
	
	@Override
	public void onNewIntent(Intent intent){
		// A new intent delivered to the running instance reloads the list as well.
		getFavoritesFromSqlLite();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		logger.info("stop fav");
	}

	/** 
	 * Get user favorites from local storage.
	 * 
	 */
	private void getFavoritesFromSqlLite(){
		// Reads all favourites for AppProfile.LOGINID. It shows either the list or the
		// no-favourites layout, with heights taken from SizeScaler for each case.
		ListView favoritesList = (ListView) findViewById(R.id.ListViewFavorites);
		FavoritesRepository favRep = new FavoritesRepository(this);
		favRep.open();
		ArrayList<Deal> listDeal = favRep.getAllFav(AppProfile.LOGINID);
		// A null or empty result both lead to the empty-state branch.
		if(listDeal!=null && listDeal.size()>0){
			LinearLayout layoutNoFav = (LinearLayout) findViewById(R.id.NoFavLayout);
			layoutNoFav.setVisibility(View.INVISIBLE);
			// The layout ends up GONE, so it takes no space above the list.
			layoutNoFav.setVisibility(View.GONE);
			favoritesList.setVisibility(View.VISIBLE);
			favoritesList.setAdapter(new ListAdapter(FavouritesActivity.this,R.id.ListViewFavorites, listDeal));
			//resize
			favoritesList.getLayoutParams().height = SizeScaler.getFavoriteHeight();

		}else{
			favoritesList.getLayoutParams().height = SizeScaler.getContentHeight();
			LinearLayout layoutNoFav = (LinearLayout) findViewById(R.id.NoFavLayout);
			TextView titleView = (TextView) findViewById(R.id.NoFavText);
			titleView.setText(R.string.no_fav_title);
			TextView textView = (TextView) findViewById(R.id.NoFavTextDetail);
			textView.setText(R.string.no_fav_text);
			layoutNoFav.setVisibility(View.VISIBLE);
			layoutNoFav.getLayoutParams().height = SizeScaler.getNoFavoriteHeight();
			favoritesList.setVisibility(View.GONE);
		}
		// The repository is closed after either branch has finished using it.
		favRep.close();
	}

	/**
	 * Reuses DealListAdapter's row binding with the favourites row layout and adds a delete
	 * handler to each row.
	 */
	private class ListAdapter extends DealListAdapter {
			public ListAdapter(Activity activity, int textViewResourceId, ArrayList<Deal> listDeal) {
				super(activity,textViewResourceId,listDeal);
			}
			
			@Override
			protected int getListItemViewResource(){
				return R.layout.listview_item_favorites;
			}
			
		    public View getView(final int position, View convertView, ViewGroup parent) {
		    	View v=null;
		    	try {
			    	// The base class builds the row. Any exception here or in the wiring shows a
			    	// service-unavailable dialog, and the returned view may then be null.
			    	v =super.getView(position,convertView,parent);
		    	
				    // Captured as final so the click listeners remove the deal shown in this row.
				    final Deal deal=listDeal.get(position);
				    ImageView img = (ImageView) v.findViewById(R.id.favdelete);
				    img.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							// The connection is checked before showing the confirmation and again
							// on Yes, since it may drop while the dialog is open.
							if (InternetConnection.checkInternetConnectionOn(FavouritesActivity.this,0))
							{
							AlertDialog.Builder builder = new AlertDialog.Builder(FavouritesActivity.this);
							builder.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(R.string.remove_fav_title)
									.setMessage(R.string.remove_fav_confirm)
						       		.setCancelable(false)
						       		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						       		public void onClick(DialogInterface dialog, int id) {
						       			if (InternetConnection.checkInternetConnectionOn(FavouritesActivity.this,0))
										{
						       			// The URL and deal id become params[0] and params[1] of
						       			// RemoveFavoriteDealTask.doInBackground.
						       			AsynctaskUtils.executeAsyncTaskParallel(new RemoveFavoriteDealTask(FavouritesActivity.this), Config.URL_ROOT + Constants.URL_REMOVE_FAVORITE,deal.getId());
						       			
						       			//For Flurry Features Remove Favorite Event
						       			new Thread(new Runnable(){

											@Override
											public void run() {
												// Runs on its own thread: logs a "Remove Favorite"
												// event with the deal's name, merchant and brief
												// inside a session.
												FlurryAgent.onStartSession(_activity, Config.FLURRY_API);
												HashMap<String, String> dealValue = new HashMap<String, String>();
												dealValue.put("Deal Name", deal.getName());
												dealValue.put("Merchant", deal.getMerchantname());
							            		dealValue.put("Brief", deal.getBrief());
							            		FlurryAgent.onEvent("Remove Favorite", dealValue);
							            		FlurryAgent.onEndSession(_activity);
											}
											
										}).start();
						       			
						       			}
						       		}
						       		})
						       		.setNegativeButton("No", new DialogInterface.OnClickListener() {
						       		public void onClick(DialogInterface dialog, int id) {
						       		dialog.cancel();
						       		}
						       		});
						       		AlertDialog alert = builder.create();
									alert.show();
						       	  } 
							}
					});
				    
		    	} catch (Exception ex){
		    		new AlertDialog.Builder(FavouritesActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.service_unavail_title)
					.setMessage(R.string.service_unavail_msg)
					.setNeutralButton("OK", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							try{dialog.cancel();}catch (Exception e){}
						}
					}).show();
		    	}
			   return v;
			}
	}

	/**
	 * Removes one favourite on the server and then locally. Its result and errCode drive the alert
	 * and list reload in onPostExecute.
	 */
	private class RemoveFavoriteDealTask extends ProgressAsyncTask <String, Void, String>{
		  
		String errCode ="";
		 
		 public RemoveFavoriteDealTask(Context context){
			 super(context);
		 }
		 
		 @Override
		 protected String doInBackground(String... params){
			// "00" means the post, parse and local update ran without exception; any exception
			// gives "01".
			String returnString ="00";
			try {
			    String serverUrl = params[0];
				String temp = params[1];
				String xmlStr=XMLPost.post(serverUrl, XMLRequest.removeFavoriteDeal(temp));
				GenericHandler handler = new GenericHandler();
				
				// The local delete runs once the post and parse finish without throwing.
				DataParser.parse(handler, xmlStr);	
				// Skips the local update when the activity is already finishing.
				if (isFinishing()==false){
					FavoritesRepository favRep = new FavoritesRepository(FavouritesActivity.this);
					favRep.open();
					favRep.deleteFavoritebyID(temp, AppProfile.LOGINID);
					// DataCache's favourite list is refreshed from the repository right after the
					// delete, so it matches local storage.
					DataCache.getInstance().setFavoriteDealList(favRep.getAllFav(AppProfile.LOGINID));
					favRep.close();
					// Incremented once per completed local removal.
					GlobalParameter.HASLOAD_FAV++;
				}
			} catch (Exception e){
				errCode = "01";
				logger.error("Remove Favorite Failed", e);
				returnString = "01";
			}
			return returnString;
		}
		 
		 @Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			// Nothing is shown or reloaded when the activity is finishing.
			if (isFinishing()==false){
					if (result.equals("00")){
						if(errCode.equals("01")){
							CommonUtils.alertServiceUnavailable(FavouritesActivity.this);
						}
					}else{
						// A "01" result shows the service-unavailable alert. In both outcomes the
						// list is then rebuilt from local storage.
						CommonUtils.alertServiceUnavailable(FavouritesActivity.this);
					}
					
					//Reload Favorite List
					getFavoritesFromSqlLite();
			}
		}
	}
}
