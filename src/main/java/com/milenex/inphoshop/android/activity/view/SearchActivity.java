/*
 * Filters the cached deal list as the user types and shows the matches in a list. On create it
 * needs the full search list in DataCache; without it the user is sent to SplashPage and this
 * screen finishes. Two CouponReceivers, one for the rate action and one for the coupon action, are
 * registered on create, unregistered on destroy, and handed every new adapter so both act on the
 * list currently shown. Matches go into the shared sortDeal list, which each adapter wraps.
 */
package com.milenex.inphoshop.android.activity.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.CommonMenu;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.SplashPage;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.layout.DealListAdapter;
import com.milenex.inphoshop.android.utils.CouponReceiver;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseScreenActivity {

	private EditText searchText;
	private ListView listView;
	private CouponReceiver searchReceiver;
	private CouponReceiver searchRedeemReceiver;
	/**
	 * Current matches; cleared and refilled on each text change and shared by every adapter built
	 * here.
	 */
	private ArrayList<Deal> sortDeal = new ArrayList<Deal>();
	private DealListAdapter.ListItemAction preOnItemClickAction;
	/**
	 * Length of the search text, refreshed on each change before filtering.
	 */
	int textlength = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.search);
		
		if(DataCache.getInstance().getAllDealSearchList() != null){
				if (searchReceiver == null) {
					searchReceiver = new CouponReceiver();
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(getResources().getString(R.string.receiverRate));
					registerReceiver(searchReceiver, intentFilter);
				}
				
				if (searchRedeemReceiver == null) {
					searchRedeemReceiver = new CouponReceiver();
					IntentFilter intentFilterRedeem = new IntentFilter();
					intentFilterRedeem.addAction(getResources().getString(R.string.receiverCoupon));
					registerReceiver(searchRedeemReceiver, intentFilterRedeem);
				}
				
				setSearchView();
		}else{
			Intent i = new Intent(this, SplashPage.class);
			startActivity(i);
			finish();
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (searchReceiver != null){
			unregisterReceiver(searchReceiver);
		}
		
		if (searchRedeemReceiver != null){
			unregisterReceiver(searchRedeemReceiver);
		}
		
	}
	
	/**
	 * Rebinds the view references and the text listener for the new intent; the intent itself is
	 * not read.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		setSearchView();
	}
	
	@Override 
	protected void onStop(){
		super.onStop();
		Log.i("Flow", "stop search");
	}
	
	private void setSearchView(){
		listView = (ListView) findViewById(R.id.ListViewSearch);
		
		searchText = (EditText) findViewById(R.id.SearchText);  
		// Hides the keyboard for the search field when DealListAdapter runs this action for a list
		// item.
		preOnItemClickAction = new DealListAdapter.ListItemAction(){
			public void doAction(){
				InputMethodManager imm =  (InputMethodManager) 
						getSystemService(INPUT_METHOD_SERVICE);
				// This hides the keyboard
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			}
		};
		// When CommonMenu.REFRESH_VALUE is 1 the current matches are bound at once and the flag is
		// reset to 0, so later calls wait for the next text change.
		if (CommonMenu.REFRESH_VALUE == 1) {
			DealListAdapter dealListAdapter = new DealListAdapter(
					this,R.id.ListViewSearch,sortDeal);
			dealListAdapter.setListItemAction(preOnItemClickAction);
			searchReceiver.SetDealListAdapter(dealListAdapter);
			searchRedeemReceiver.SetDealListAdapter(dealListAdapter);
			listView.setAdapter(dealListAdapter);
			CommonMenu.REFRESH_VALUE = 0;
		}
		
		searchText.addTextChangedListener(new TextWatcher() { 
				 
	            public void onTextChanged(CharSequence s, int start, int before, int count) { 
	            	// Filter deals whose brief or merchant name contains the search text
	            	List<Deal> listDeal = DataCache.getInstance().getAllDealSearchList();
	            	textlength=searchText.getText().length();           	
	                sortDeal.clear();     
	                for (int i = 0; i < ( listDeal == null ? 0 : listDeal.size() ); i++) 
	                { 
	                	if(!(listDeal.get(i).getBrief() == null) && !listDeal.get(i).getBrief().equalsIgnoreCase("")){
		                    // A deal with a brief is kept when the text appears, ignoring case, in
		                    // the brief or the merchant name and is not longer than both; "piz"
		                    // keeps a deal whose brief is "Pizza half price". An empty text keeps
		                    // every deal, since indexOf of "" is 0.
		                    if (!((textlength > listDeal.get(i).getBrief().length() && textlength > listDeal.get(i).getMerchantname().length()) || (listDeal.get(i).getBrief().toLowerCase().indexOf(searchText.getText().toString().toLowerCase()) == -1 && listDeal.get(i).getMerchantname().toLowerCase().indexOf(searchText.getText().toString().toLowerCase()) == -1))) { 
		                        sortDeal.add(listDeal.get(i));                      
	                       } 
	                	}else{
	                		// Without a brief only the merchant name is searched.
	                		if (!(textlength > listDeal.get(i).getMerchantname().length() || listDeal.get(i).getMerchantname().toLowerCase().indexOf(searchText.getText().toString().toLowerCase()) == -1)) { 
	                            sortDeal.add(listDeal.get(i));                      
	                       } 
	                	}
	                } 
	  
	                // A new adapter is built for each change and given to both receivers so their
	                // updates reach the list on screen.
	                DealListAdapter dealListAdapter = new DealListAdapter(SearchActivity.this,R.id.ListViewSearch,sortDeal);
					dealListAdapter.setListItemAction(preOnItemClickAction);
					searchReceiver.SetDealListAdapter(dealListAdapter);
					searchRedeemReceiver.SetDealListAdapter(dealListAdapter);
	            	listView.setAdapter(dealListAdapter); 
	            	
	            		
	            }  
	  
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
	                
	            	
	                
	            } 
	  
	            public void afterTextChanged(Editable s) { 
	               
	            } 
	    });
	}

}
