/*
 * Lists the outlets of affiliated merchants from the shared DataCache and lets the user narrow
 * them to one category through a panel that slides up. filterOutlets gathers every such outlet,
 * sorts them and records which category ids occur, and showListCategory uses those ids to fill the
 * panel. Picking a category in CategoryItemClicked builds a new adapter and slides the panel down.
 * Each filter call sets count, which processHidingView reads to show either the list or the empty
 * text, so a filter must run before it. sliderUp and sliderDown animate the panel and switch
 * whether the category button or the panel items take clicks.
 */
package com.milenex.inphoshop.android.activity.view;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Category;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.layout.MerchantAdapter;
import com.milenex.inphoshop.android.layout.MerchantCategoryAdapter;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.DealListHandler;
import com.milenex.inphoshop.android.storage.CategoryRepository;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.OSInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MerchantActivity extends BaseScreenActivity {
	private ListView listViewBottomExtras;
	private Button btnCategory, closeButton;
	private ListView listView;
	private RelativeLayout layoutNotif;
	private TextView textViewNodetail;

	/**
	 * Id of the category last picked in the panel, null until one is picked; updateList treats
	 * null or any value not above zero as all outlets.
	 */
	private String categoryID;
	private MerchantAdapter merchantAdapter;

	private DataCache manager;
	private MerchantCategoryAdapter merchantCategoryAdapter;
	private ArrayList<Category> listCategory;
	/**
	 * Distinct category ids of affiliated merchants, rebuilt by each filterOutlets call and read
	 * by showListCategory; it stays null until filterOutlets has run.
	 */
	private List<String> categoryList;
	/**
	 * Number of outlets returned by the latest filter call; it stays 0 when no filter has run.
	 */
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_merchant);

		this.listView = (ListView) findViewById(R.id.listViewMerchant);
		listViewBottomExtras = (ListView) findViewById(R.id.list_bottom_extras);

		layoutNotif = (RelativeLayout) findViewById(R.id.alldeals_notification);
		btnCategory = (Button) findViewById(R.id.btnCategory);
		closeButton = (Button) findViewById(R.id.alldeals_notif_btnclose);
		textViewNodetail = (TextView) findViewById(R.id.no_detail);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View l_v) {
				sliderDown();
			}
		});

		btnCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sliderUp();
			}
		});

		// With no cached merchants no adapter is created and count stays 0, so processHidingView
		// shows the empty text.
		if (DataCache.getInstance().getMerchantList() != null
				&& DataCache.getInstance().getMerchantList().size() > 0) {

			merchantAdapter = new MerchantAdapter(this,
					filterOutlets(),
							MerchantActivity.class);
				listView.setAdapter(merchantAdapter);
		}
		processHidingView();
		manager = DataCache.getInstance();
	}

	/**
	 * Called when a category is picked in the panel; it stores the id for later updateList calls,
	 * rebuilds the list, hides the panel and shows the chosen name on the button.
	 */
	public final void CategoryItemClicked(String categoryId, String categoryName) {
		this.categoryID = categoryId;
		if (DataCache.getInstance().getMerchantList() != null
				&& DataCache.getInstance().getMerchantList().size() > 0) {

			// The all-categories entry has id -1, so parseInt gives a value not above zero and all
			// outlets are shown; an id that is not a whole number makes parseInt throw.
			merchantAdapter = new MerchantAdapter(this,
					Integer.parseInt(categoryId) > 0 ? filterOutletsByCategory(categoryId) : filterOutlets(),
							MerchantActivity.class);
				listView.setAdapter(merchantAdapter);
			}
		processHidingView();
		sliderDown();
		btnCategory.setText(categoryName);
		// The tag joins id and name with '#'; for example, category 5 named Food gives 5#Food.
		btnCategory.setTag(categoryId + "#" + categoryName);
	}

	public void performClickCategories() {
		this.btnCategory.performClick();
	}

	/**
	 * The list is shown only when the last filter found at least one outlet; otherwise the
	 * no-detail text takes its place.
	 */
	public void processHidingView() {
		if (this.count > 0) {
			listView.setVisibility(View.VISIBLE);
			textViewNodetail.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			textViewNodetail.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	private ArrayList<Outlet> filterOutlets() {
		ArrayList<Outlet> originList = new ArrayList<Outlet>();

		// Rebuilt on every call so the panel only offers categories that still have affiliated
		// merchants; an id is added once even when many merchants share it.
		categoryList = new ArrayList<String>();
		for (Merchant merchant : DataCache.getInstance().getMerchantList()) {

			// Only merchants whose affiliation flag is exactly 1 contribute outlets and
			// categories.
			if (merchant.getIsAffiliation() == 1) {

				for (Outlet outlet : merchant.getOutlets()) {
					originList.add(outlet);
				}

				if(categoryList != null && merchant.getCategory() != null) {
					if (!categoryList.contains(merchant.getCategory().getCategoryId()))
						categoryList.add(merchant.getCategory().getCategoryId());
				}
			}
		}

		this.count = originList.size();
		// this will sort list of outlets descending
		Collections.sort(originList, new OutletSorting());
		return originList;
	}

	/**
	 * Uses the same affiliation rule as filterOutlets but keeps only merchants whose category id
	 * equals the given one; merchants without a category are skipped, the result is not sorted and
	 * categoryList is left unchanged.
	 */
	private ArrayList<Outlet> filterOutletsByCategory(String categoryId) {
		ArrayList<Outlet> originList = new ArrayList<Outlet>();
		for (Merchant merchant : DataCache.getInstance().getMerchantList()) {

			if (merchant.getIsAffiliation() == 1) {

				if (merchant.getCategory() != null && merchant.getCategory().getCategoryId().equals(categoryId)) {
					for (Outlet outlet : merchant.getOutlets()) {
						originList.add(outlet);
					}
				}
			}
		}
		this.count = originList.size();
		return originList;
	}

	public void showListCategory() {
		try {
			// The category list is loaded from the local repository only when the cache has none,
			// and it is stored back in the cache for later calls.
			if (manager.getAllCategoryList() == null || manager.getAllCategoryList().size() == 0) {
				CategoryRepository categoryRepository = new CategoryRepository(MerchantActivity.this);
				manager.setAllCategoryList(categoryRepository.getAllCategory());
			}

			listCategory = new ArrayList<Category>(manager.getAllCategoryList());
			// The loop runs over the cache's list while removing from the copy, so the collection
			// being iterated is not changed; a category stays only if its type is "2" and
			// filterOutlets saw its id.
			for (Category category : manager.getAllCategoryList()) {
				if (!(category.getType().equals("2") && categoryList.contains(category.getCategoryId())))
					listCategory.remove(category);

			}

			if (listCategory != null) {
				// When every category is filtered out, the panel keeps whatever adapter it had
				// before.
				if (listCategory.size() > 0) {

					// The all-categories entry, id -1, goes first unless the first item already
					// has that name, so repeated calls do not add it twice.
					if (!listCategory.get(0).getCategoryName().equals(getString(R.string.allcategories))) {
						Category category = new Category();
						category.setCategoryId("-1");
						category.setCategoryName(getString(R.string.allcategories));
						listCategory.add(0, category);
					}

					merchantCategoryAdapter = new MerchantCategoryAdapter(MerchantActivity.this,
							R.id.list_bottom_extras, listCategory, Category.class.getName());
					listViewBottomExtras.setAdapter(merchantCategoryAdapter);
				}
			}
		} catch (Exception e) {
			// errors while building the category list are logged
			logger.error("Show Category", e);
		}
	}
	
	/**
	 * Refills the existing adapter in place using the stored categoryID, so merchantAdapter must
	 * already exist from onCreate or CategoryItemClicked. Before Honeycomb outlets are added one
	 * at a time; from Honeycomb on addAll is used, the level the TargetApi annotation covers.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void updateList() {
		if (DataCache.getInstance().getMerchantList() != null
				&& DataCache.getInstance().getMerchantList().size() > 0) {
			merchantAdapter.clear();
			
			if (categoryID == null || Integer.parseInt(categoryID) <= 0) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					for (Outlet outlet : filterOutlets()) {
						merchantAdapter.add(outlet);
					}
				} else {
					merchantAdapter.addAll(filterOutlets());
				}
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					for (Outlet outlet : filterOutletsByCategory(categoryID)) {
						merchantAdapter.add(outlet);
					}
				} else {
					merchantAdapter.addAll(filterOutletsByCategory(categoryID));
				}
			}
			merchantAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing unless the panel is visible; after a 500 ms delay it starts the slide out.
	 */
	public void sliderDown() {
		if (layoutNotif.getVisibility() == View.VISIBLE)
		{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run() {
					TranslateAnimation slide = null;
					layoutNotif.clearAnimation();
					// Slides from the current spot down by the screen height over 500 ms;
					// fill-after keeps the panel at the end position instead of snapping back.
					slide = new TranslateAnimation(0, 0, 0, OSInfo.getInstance().getHeight());
					slide.setDuration(500);
					slide.setFillAfter(true);
					slide.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) { }
						@Override
						public void onAnimationEnd(Animation animation) 
						{
							// Once the panel is hidden the category button works again and panel
							// items stop taking clicks.
							layoutNotif.setVisibility(View.GONE);	
							btnCategory.setEnabled(true);
							if (merchantCategoryAdapter != null)
								merchantCategoryAdapter.setClickAble(false);
						}
						@Override
						public void onAnimationRepeat(Animation animation) { }
					});
					layoutNotif.startAnimation(slide);
				}
			}, 500);
		}
	}

	/**
	 * Unlike sliderDown it does not check visibility; after a 500 ms delay it rebuilds the
	 * category list so the panel shows current categories, then slides the panel up from one
	 * screen height below.
	 */
	public void sliderUp() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			public void run() {
				TranslateAnimation slideUp = null;
				layoutNotif.clearAnimation();
				
				showListCategory();
				
				slideUp = new TranslateAnimation(0, 0, OSInfo.getInstance().getHeight(), 0);
				slideUp.setDuration(500);
				slideUp.setFillAfter(true);
				
				slideUp.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						layoutNotif.setVisibility(View.VISIBLE);
						// Disabling the button while the panel is open keeps another sliderUp from
						// starting; sliderDown enables it again.
						btnCategory.setEnabled(false);
						if (merchantCategoryAdapter != null)
							merchantCategoryAdapter.setClickAble(true);
					}
					@Override
					public void onAnimationRepeat(Animation animation) { }
				});
				
				layoutNotif.startAnimation(slideUp);
			}
		}, 500);
	}

	/**
	 * Refreshes categories from the server in the background when a connection is on, saves them
	 * to the local repository and reloads the cache from it.
	 */
	class UpdateCategoryFloor extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
	    		if (InternetConnection.checkInternetConnectionOn()) {
	    			
					String xmlFile;
					// Fetch xml deal list from the server
					xmlFile = XMLPost.post(Config.URL_ROOT + Constants.URL_ALL_DEAL , XMLRequest.updatedAllDeals(AppProfile.FETCHTIME));
					DealListHandler handler = new DealListHandler();
	
					// Parse the deal list xml to deal model
					DataParser.parse(handler, xmlFile);					
					
					listCategory = handler.getCategoryList();
					
					CategoryRepository categoryRepo = new CategoryRepository(MerchantActivity.this);
					categoryRepo.AddAllCategory(listCategory);
					
					// Categories are read back from the repository after saving, so the cache and
					// listCategory hold the stored set rather than only the parsed one.
					manager.setAllCategoryList(categoryRepo.getAllCategory());
					listCategory = manager.getAllCategoryList();
					
	    		}
			} catch (Exception ex) {
				// A failure in fetching, parsing or storing is logged and the task still returns
				// null.
				logger.error("Update Category", ex);
			}
			return null;
		}
	}
	
	/**
	 * Orders outlets by their merchant's discount, highest first: with discounts 10 for x and 30
	 * for y the result is 30 - 10 = 20, so x is placed after y.
	 */
	public static class OutletSorting implements Comparator<Outlet> {

		@Override
		public int compare(Outlet x, Outlet y) {
			return y.getMerchant().getDiscount() - x.getMerchant().getDiscount();
		}

	}

}
