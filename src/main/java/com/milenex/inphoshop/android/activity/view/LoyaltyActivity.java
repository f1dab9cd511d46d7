/*
 * Shows the user's loyalty membership. When a loyalty record is already stored locally, the
 * details panel and a per-promotion points table are filled from the local repositories, the tab
 * host is hidden, and UpdatePointTask then asks the server for fresh data and redraws the same
 * panel. With no stored record, the tab host is shown instead, offering LoyaltyExistFragment and
 * LoyaltyNonExistFragment. initView must run before initDefaultValues, since every later step uses
 * the views it looks up.
 */
package com.milenex.inphoshop.android.activity.view;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.Loyalty;
import com.milenex.inphoshop.android.field.model.Point;
import com.milenex.inphoshop.android.fragment.LoyaltyExistFragment;
import com.milenex.inphoshop.android.fragment.LoyaltyNonExistFragment;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.LoyaltyDetailHandler;
import com.milenex.inphoshop.android.storage.LoyaltyRepository;
import com.milenex.inphoshop.android.storage.PointRepository;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.DateTime;
import com.milenex.inphoshop.android.utils.TabHelper;

public class LoyaltyActivity extends BaseScreenActivity {
	private FragmentTabHost mTabHost;
	private TextView textViewPoints;
	private RelativeLayout pointLayout;
	private TextView textViewName,textViewExpired,textViewLoyaltyID,textViewEmail;
	private TableLayout tableLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loyalty);
		initView();
		initDefaultValues();
	}

	private void initDefaultValues(){
		// The tab host must be set up with the fragment manager and the content container before
		// tabs are added; each tab builds its fragment class with no arguments.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(
				mTabHost.newTabSpec(getString(R.string.have_loyalty_id))
						.setIndicator(TabHelper.createTabView(this, getString(R.string.have_loyalty_id))),
				LoyaltyExistFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(getString(R.string.new_application))
						.setIndicator(TabHelper.createTabView(this,  getString(R.string.new_application))),
				LoyaltyNonExistFragment.class, null);
		// Runs after both tabs exist, and setBackgroundTabHost runs after that, because it styles
		// each child of the tab widget, here two.
		checkingPoint();
		setBackgroundTabHost();
	}

	/**
	 * The stored loyalty, if any, is shown at once with the points cached in PointRepository and
	 * then refreshed by UpdatePointTask; with no stored record only the tabs are shown.
	 */
	public void checkingPoint(){
		LoyaltyRepository loyaltyRepository = new LoyaltyRepository(this);
		PointRepository pointRepository = new PointRepository(this);
		loyaltyRepository.open();
		Loyalty loyalty = loyaltyRepository.getLoyalty();
		if(loyalty != null) {
			loyalty.setPointList(pointRepository.getPoints());
			setTextview(loyalty);
			pointLayout.setVisibility(View.VISIBLE);
			mTabHost.setVisibility(View.GONE);
			AsynctaskUtils.executeAsyncTaskParallel(new UpdatePointTask());
		}else{
			mTabHost.setVisibility(View.VISIBLE);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBackgroundTabHost() {
		int padding = (int) CommonUtils.convertDpToPixel(10,this);
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			if (Build.VERSION.SDK_INT < 16) {
				mTabHost.getTabWidget().getChildAt(i)
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbar_background));
			}else{
				mTabHost.getTabWidget().getChildAt(i)
						.setBackground(getResources().getDrawable(R.drawable.tabbar_background));
			}
			mTabHost.getTabWidget().getChildAt(i).setPadding(padding, padding, padding, padding);
		}
	}

	private void initView() {
		this.mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		this.textViewPoints = (TextView)findViewById(R.id.points);
		this.pointLayout = (RelativeLayout)findViewById(R.id.pointPage);
		this.textViewName = (TextView)findViewById(R.id.loyaltyName);
		this.textViewExpired = (TextView)findViewById(R.id.loyaltyExpired);
		this.textViewLoyaltyID = (TextView)findViewById(R.id.loyaltyID);
		this.textViewEmail  = (TextView)findViewById(R.id.loyaltyEmail);
		this.tableLayout = (TableLayout)findViewById(R.id.point_table_layout);
	}

	/**
	 * Fills the details panel from a Loyalty. It runs once with cached data and again when
	 * UpdatePointTask finishes, so the table is cleared before rows are added; without that the
	 * rows would appear twice. A null or empty point list shows a plain 0 instead of the table.
	 */
	private void setTextview(Loyalty loyalty){
		if(loyalty.getPointList() != null && loyalty.getPointList().size() > 0){
			tableLayout.removeAllViews();
			textViewPoints.setVisibility(View.GONE);
			tableLayout.setVisibility(View.VISIBLE);
			for (Point point : loyalty.getPointList()){
				LayoutInflater inflater = getLayoutInflater();
				TableRow row = (TableRow) inflater.inflate(R.layout.layout_row, null);
				// This local shadows the field only inside the loop, so the full-name line after
				// the loop still writes to the activity's name view.
				TextView textViewName = (TextView) row.findViewById(R.id.name);
				TextView textViewPoint = (TextView) row.findViewById(R.id.loyaltypoint);
				textViewName.setText(point.getPromoName());
				textViewPoint.setText(point.getPoints()+"");
				tableLayout.addView(row);
			}
		}else{
			textViewPoints.setVisibility(View.VISIBLE);
			tableLayout.setVisibility(View.GONE);
			textViewPoints.setText("0");
		}
		textViewEmail.setText(loyalty.getEmail());
		textViewLoyaltyID.setText(loyalty.getLoyaltyCardId());
		textViewExpired.setText(DateTime.loyaltyDateFormat(loyalty.getExpiredDate()));
		textViewName.setText(loyalty.getFullName());
	}

	/**
	 * Check point from server
	 *
	 */
	private class UpdatePointTask extends AsyncTask<String, Void, Loyalty> {

		/**
		 * Spinner shown from onPreExecute until onPostExecute; it is built in the constructor with
		 * the activity as its context.
		 */
		private ProgressDialog progress;
		private String text;

		UpdatePointTask() {
			this.progress = new ProgressDialog(LoyaltyActivity.this);
		}

		protected void onPreExecute() {
			logger.info("preExecute");
			progress.setMessage("Getting Point from server...");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIcon(android.R.drawable.ic_dialog_info);
			progress.show();
		}

		@Override
		protected Loyalty doInBackground(String... args) {
			Loyalty loyalty = null;
			PointRepository pointRepository = new PointRepository(LoyaltyActivity.this);
			try {
				LoyaltyRepository loyaltyRepository = new LoyaltyRepository(LoyaltyActivity.this);
				loyaltyRepository.open();
				loyalty = loyaltyRepository.getLoyalty();
				// retrieve output results from call
				String xmlFile = XMLPost.post(Config.URL_ROOT + "/loyalty_info",
						XMLRequest.loyaltyInfo(loyalty.getLoyaltyCardId()));

				// Parse the xmlFile string
				LoyaltyDetailHandler handler = new LoyaltyDetailHandler();
				DataParser.parse(handler, xmlFile);
				if(handler.getLoyalty() != null) {
					loyaltyRepository.update(handler.getLoyalty());
					loyalty =  handler.getLoyalty();
					pointRepository.create(handler.getPoints());
					loyalty.setPointList(handler.getPoints());
					loyalty =  handler.getLoyalty();
				}
				else if(loyalty != null ) {
					loyalty.setPointList(pointRepository.getPoints());
				}
			} catch (Exception e) {
				if(loyalty != null ) {
					loyalty.setPointList(pointRepository.getPoints());
				}
			}
			return loyalty;
		}

		/**
		 * Runs on the UI thread: closes the spinner, then redraws only if the activity is not
		 * finishing and a loyalty came back, so a failed refresh leaves the cached view in place.
		 */
		protected void onPostExecute(Loyalty loyalty) {

			if (progress.isShowing()) {
				progress.dismiss();
			}

			if (!isFinishing() && loyalty !=null ) {
				setTextview(loyalty);
			}
		}
	}
}
