/*
 * Shows nearby deals from the shared DataCache in two tabs, a map with one marker per deal and a
 * deal list, plus a pull-down panel of outlet push messages. RefreshTabMap loads the deal list and
 * calls mergeListOutletModel to pair deals with push messages, draws the markers, then rebuilds
 * the panel through SetNotification. SetNotification starts SetNotificationLayout, which waits,
 * measures the rows and sets minHeight and maxHeight. The arrow button later animates the panel
 * between those heights. onPause hides the panel, and onResume shows it again with a sound unless
 * onNewIntent just rebuilt it.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.BaseMapActivity;
import com.milenex.inphoshop.android.activity.CommonMenu;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.SplashPage;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.OutletMessage;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.helper.maps.MapsOverlay;
import com.milenex.inphoshop.android.layout.DealListAdapter;
import com.milenex.inphoshop.android.tools.GlobalParameter;
import com.milenex.inphoshop.android.tools.SizeScaler;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CommonMenuScrollView;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.TabHelper;

import java.util.ArrayList;
import java.util.List;

public class TabbingNearByActivity extends BaseMapActivity {

	/**
	 * Shared by every instance; used to log player creation failures and the stop event.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(TabbingNearByActivity.class);
	private TabHost tabs;
	private MapView mapView;
	private MapController mapController;
	private ListView dealView;
	private List<Deal> list;
	/**
	 * Deal and push-message pairs built by mergeListOutletModel. It stays null when nothing
	 * matches, and SetNotification then hides the panel.
	 */
	private ArrayList<outletModelView> listOutletModel = null;
	/**
	 * Set by onNewIntent and cleared by onResume, so the resume right after a new intent doesn't
	 * reshow the panel or replay the sound.
	 */
	private boolean isNewIntent = false;
	private int duration = 1;
	private int sampleRate = 8000;
	/**
	 * With duration 1 and sampleRate 8000 this is 8000 samples, so genTone covers one second.
	 */
	private int numSamples = duration * sampleRate;
	private double sample[] = new double[numSamples];
	private double freqOfTone = 440;
	/**
	 * Two bytes per 16-bit sample, so 16000 bytes for the 8000 samples.
	 */
	private byte generatedSnd[] = new byte[2 * numSamples];
	/**
	 * Created on the UI thread, so runnables posted by PlaySound's worker thread run on the UI
	 * thread.
	 */
	Handler handler = new Handler();
	private MediaPlayer mPlayer;

	private LinearLayout ContentNotif;
	private RelativeLayout RootNotif;
	private CommonMenuScrollView scrollNotif;
	int flag = 0;
	private ImageButton btnCloseNotif;
	private ImageButton btnDirectionNotif;
	private SetNotificationLayout mNotifTask;
	/**
	 * Target panel height for the next animation. It starts at 120dp and is toggled between
	 * minHeight and maxHeight by the arrow button.
	 */
	private int newHeight;
	private int minHeight;
	/**
	 * Stays 0 until SetNotificationLayout measures the layout. Until then the arrow's equality
	 * test against newHeight can't match a real height.
	 */
	private int maxHeight;
	/**
	 * Gap subtracted from the panel height to size the scroll area, and added back when the
	 * heights are measured from content.
	 */
	private int spaceHeight;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.tabbingnearby);
		newHeight = (int) CommonUtils.convertDpToPixel(120, this);
		minHeight = (int) CommonUtils.convertDpToPixel(120, this);
		maxHeight = 0;
		spaceHeight = (int) CommonUtils.convertDpToPixel(17, this);
		scrollNotif = (CommonMenuScrollView) this
				.findViewById(R.id.main_layout_scroll);
		ContentNotif = (LinearLayout) this
				.findViewById(R.id.main_layout_content);
		RootNotif = (RelativeLayout) this
				.findViewById(R.id.main_layout_root_notif);
	
		tabs = (TabHost) findViewById(R.id.tabhostNearBy);
		dealView = (ListView) this.findViewById(R.id.DealList);

		LinearLayout layoutTransparent = (LinearLayout) this
				.findViewById(R.id.main_layout_background_transparent);
		// A zero-length animation with fillAfter keeps the background at 80% opacity from the
		// first frame.
		AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.80F);
		alpha.setDuration(0);
		alpha.setFillAfter(true);
		layoutTransparent.startAnimation(alpha);

		btnCloseNotif = (ImageButton) this
				.findViewById(R.id.main_layout_close);
		btnCloseNotif.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				RootNotif.setVisibility(View.INVISIBLE);
			}
		});
		btnDirectionNotif = (ImageButton) this
				.findViewById(R.id.main_layout_direction);
		btnDirectionNotif.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The panel is at full size, so collapse it and show the down arrow. Example:
				// after measuring, maxHeight is 300 and newHeight is still 120dp, so the first tap
				// takes the else branch and expands.
				if (newHeight == maxHeight) {
					newHeight = minHeight;
					btnDirectionNotif.setImageDrawable(getResources()
							.getDrawable(R.drawable.down_arrow_highlight));
					scrollNotif.SetScrollable(false);
					// up is true when collapsing, so SetNotification leaves the scroll area's
					// height alone and does not resize it to the new size.
					SetNotification(false, newHeight, true);
				} else {
					newHeight = maxHeight;
					btnDirectionNotif.setImageDrawable(getResources()
							.getDrawable(R.drawable.up_arrow_highlight));
					scrollNotif.SetScrollable(true);
					SetNotification(false, newHeight, false);
				}
			}
		});

		// The map and tabs need the cached nearby list. Without it the user is sent to SplashPage
		// instead. finish() does not leave this method, so the player below is still created.
		if (DataCache.getInstance().getNearbyDealList() != null) {
			mapView = (MapView) findViewById(R.id.mapView);
			mapController = mapView.getController();
			setTab(savedInstanceState, 0);
		} else {
			Intent i = new Intent(this, SplashPage.class);
			startActivity(i);
			finish();
		}
		try {
			// Failures are only logged. mPlayer then stays null, and PlaySound() checks for that.
			mPlayer = MediaPlayer.create(this, R.raw.near_by_sound);
		} catch (Exception err) {
			logger.error(err);
		}
	}

	public void onResume() {
		super.onResume();
		// Shows the panel again only if it has rows, since onPause always hides it.
		if (RootNotif.getVisibility() == View.INVISIBLE
				&& ContentNotif.getChildCount() > 0 && !isNewIntent) {
			RootNotif.setVisibility(View.VISIBLE);
			PlaySound(this);
		}
		isNewIntent = false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The deal list, arrow state and map are rebuilt only when CommonMenu asked for a refresh.
		// The flag is reset afterwards, so a later intent doesn't rebuild unless it is set again.
		if (CommonMenu.REFRESH_VALUE_NEARBY == 1) {
			ArrayList<Deal> listDeal = DataCache.getInstance()
					.getNearbyDealList();
			dealView.setAdapter(new DealListAdapter(
					TabbingNearByActivity.this, R.id.DealList, listDeal));
			btnDirectionNotif.setImageDrawable(getResources().getDrawable(
					R.drawable.down_arrow_highlight));
			scrollNotif.SetScrollable(false);
			RefreshTabMap();
		}
		CommonMenu.REFRESH_VALUE_NEARBY = 0;
		isNewIntent = true;
		// Resets the expand state to the collapsed 120dp, matching the down arrow set above.
		newHeight = (int) CommonUtils.convertDpToPixel(120, this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		logger.info("stop nearby");
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending layout task and dismisses its dialog so neither runs on or shows
		// over a destroyed activity.
		if (mNotifTask != null) {
			mNotifTask.cancel(true);
			if (mNotifTask.pDialog != null && mNotifTask.pDialog.isShowing()) {
				mNotifTask.pDialog.dismiss();
			}
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}



	public void onPause() {
		super.onPause();
		// Hides the panel when leaving. onResume decides whether to bring it back.
		RootNotif.setVisibility(View.INVISIBLE);
	}
	
	private void RefreshTabMap()
	{
		mapView.setBuiltInZoomControls(true);
		// Clears old markers first, so repeated refreshes don't stack overlays.
		mapView.getOverlays().clear();
		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable1 = this.getResources().getDrawable(
				R.drawable.green_marker);
		Drawable drawableGreen = this.getResources().getDrawable(
				R.drawable.marker);
		DataCache manager = DataCache.getInstance();
		list = manager.getNearbyDealList();
		// Must follow the assignment of list, because mergeListOutletModel matches against it.
		mergeListOutletModel();
		for (int i = 0; i < list.size(); i++) {
			double lat = list.get(i).getLatitude();
			double lng = list.get(i).getLongtitude();
			// GeoPoint takes microdegrees. For example, latitude 3.1390 becomes 3139000.
			GeoPoint point = new GeoPoint((int) (lat * 1E6),
					(int) (lng * 1E6));
			MapsOverlay itemizedoverlay = null;
			String brief = null;
			
			// The detail is appended to the brief only when it is non-empty, separated by a space.
			if (list.get(i).getDetail() != null
					&& !list.get(i).getDetail().equals("")) {
				brief = list.get(i).getBrief() + " "
						+ list.get(i).getDetail();
			} else {
				brief = list.get(i).getBrief();
			}
			
			// Only the first push message of this deal at this outlet is used. A matched deal gets
			// the drawableGreen marker and the push text appended to its brief. Unmatched deals
			// use drawable1.
			for (int j = 0; listOutletModel != null
					&& j < listOutletModel.size(); j++) {
				if (listOutletModel
						.get(j)
						.getDeal()
						.getId()
						.equals(list.get(i)
								.getId())
						&& listOutletModel.get(j).getOutletMessage().getId()
								.equals(list.get(i).getOutletId())) {
					itemizedoverlay = new MapsOverlay(
							drawableGreen,
							this, true, i, list
									.get(i)
									.getOutletId());
					brief += " "
							+ listOutletModel
									.get(j)
									.getOutletMessage()
									.getPushMessage();
					break;
				}
			}
			if (itemizedoverlay == null) {
				itemizedoverlay = new MapsOverlay(
						drawable1, this, true, i,
						list.get(i)
								.getOutletId());
			}

			OverlayItem overlayitem = new OverlayItem(
					point,
					list.get(i).getMerchantname(), brief);
			itemizedoverlay.addOverlay(overlayitem);
			mapOverlays.add(itemizedoverlay);
		}

		// The user's position gets its own pushpin overlay, and the map centers on it at zoom
		// level 16.
		int lat = (int) (GlobalParameter.LATITUDE * 1E6);
		int lng = (int) (GlobalParameter.LONGTITUDE * 1E6);
		GeoPoint point = new GeoPoint(lat, lng);
		OverlayItem overlayitem = new OverlayItem(new GeoPoint(lat, lng),
				"Current Location", "");
		drawable1 = this.getResources().getDrawable(R.drawable.i_pushpin);
		MapsOverlay itemizedoverlayc = new MapsOverlay(drawable1, this,
				false, null);
		itemizedoverlayc.addOverlay(overlayitem);
		mapOverlays.add(itemizedoverlayc);
		mapView.invalidate();
		mapController.animateTo(point);
		mapController.setZoom(16);
		// Rebuilds the notification rows from the freshly merged listOutletModel.
		SetNotification(true, minHeight, false);
	}

	private void setTab(Bundle savedInstanceState, final int type) {
		ArrayList<Deal> listDeal = DataCache.getInstance()
				.getNearbyDealList();
		// Only type 0 sets up the tab host. TabHost.setup with a LocalActivityManager needs the
		// manager to have received dispatchCreate first.
		if (type == 0) {
			LocalActivityManager mLocalActivityManager = new LocalActivityManager(
					this, false);
			mLocalActivityManager.dispatchCreate(savedInstanceState);
			tabs.setup(mLocalActivityManager);
			tabs.getTabWidget().setStripEnabled(false);
		}
		dealView.setAdapter(new DealListAdapter(TabbingNearByActivity.this,
				R.id.DealList, listDeal));

		// Map tab
		TabSpec tspec1 = tabs.newTabSpec("Map");
		tspec1.setIndicator(TabHelper.createTabView(this, "Map"));

		// The map tab's content is built lazily by the tab host. For type 0 that is when
		// RefreshTabMap first draws the markers and panel.
		tspec1.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				if (type == 0) {
					RefreshTabMap();
				}
				return mapView;
			}
		});

		tabs.addTab(tspec1);

		// List tab
		TabSpec tspec2 = tabs.newTabSpec("List");
		tspec2.setIndicator(TabHelper.createTabView(this, "List"));
		tspec2.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {

				// An empty or null deal list shows the NoDealText view with "No Deal" instead of
				// the list.
				if (listDeal != null && listDeal.size() > 0) {
					return dealView;
				} else {
					TextView view = (TextView) findViewById(R.id.NoDealText);
					view.setText("No Deal");
					view.setVisibility(View.VISIBLE);
					return view;
				}
			}
		});
		tabs.addTab(tspec2);

		tabs.setCurrentTab(0);
		
		int hTitleTab = new SizeScaler(getResources()).getTabbingAnyContentHeight1();
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) { 
			   // Tab heights never drop below 30 px. For example, a scaled height of 24 becomes
			   // 30.
			   tabs.getTabWidget().getChildAt(i).getLayoutParams().height = hTitleTab < 30?30:hTitleTab; 
			   tabs.getTabWidget().getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbar_background));
			} 
	}

	/**
	 * For each cached outlet message that has a push message, finds the first deal in list whose
	 * id equals the message's deal id and whose outlet id equals the message id, and records that
	 * pair. Each message yields at most one pair. The list is created only on the first match, so
	 * when non-null it has at least one entry.
	 */
	private void mergeListOutletModel() {
		listOutletModel = null;
		for (int i = 0; i < DataCache.getInstance().getOutletMessagesList().size(); i++) {
			if (DataCache.getInstance().getOutletMessagesList().get(i)
					.getPushMessage() != null) {
				for (int j = 0; j < list.size(); j++) {
					if (DataCache.getInstance().getOutletMessagesList().get(i)
							.GetDealID().equals(list.get(j).getId())
							&& DataCache.getInstance().getOutletMessagesList().get(i)
									.getId().equals(list.get(j).getOutletId())) {

						outletModelView outletModelView = new outletModelView();
						if (listOutletModel == null) {
							listOutletModel = new ArrayList<outletModelView>();
						}
						outletModelView.setOutletMessage(DataCache.getInstance()
								.getOutletMessagesList().get(i));
						outletModelView.setDeal(list.get(j));

						listOutletModel.add(outletModelView);
						break;
					}
				}
			}
		}
	}

	/**
	 * isInit true rebuilds the rows and starts the measuring task. isInit false animates RootNotif
	 * from its current height to newHeight over 500 ms.
	 */
	private final void SetNotification(boolean isInit, int height,
			boolean up) {

		if (!isInit) {
			scrollNotif.setEnabled(true);
			NotificationHeighLayout a = new NotificationHeighLayout(
					RootNotif, RootNotif.getHeight(), newHeight);
			a.setDuration(500);
			RootNotif.startAnimation(a);
			// When expanding, the scroll area is resized up front to newHeight minus spaceHeight
			// so the new rows are visible during the animation.
			if (!up) {
				scrollNotif.getLayoutParams().height = newHeight
						- spaceHeight;
				scrollNotif.requestLayout();
			}
		} else {
			scrollNotif.setEnabled(false);
			if (listOutletModel != null) {
				if (ContentNotif.getChildCount() > 0) {
					ContentNotif.removeAllViews();
				}
				for (int i = 0; i < listOutletModel.size(); i++) {
					// Each row reads merchant name (75dp wide, orange), then " : ", then the push
					// message.
					LinearLayout linearLayoutItem = new LinearLayout(this);
					linearLayoutItem.setLayoutParams(new ViewGroup.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					linearLayoutItem.setOrientation(LinearLayout.HORIZONTAL);

					TextView tvLeft = new TextView(this);
					TextView tvDescription = new TextView(this);
					TextView tvDot = new TextView(this);
					ViewGroup.LayoutParams paramsLeft = new ViewGroup.LayoutParams(
							(int) CommonUtils.convertDpToPixel(75, this),
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					tvLeft.setLayoutParams(paramsLeft);

					tvLeft.setText(listOutletModel.get(i).getDeal()
							.getMerchantname());
					tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
					tvLeft.setTextColor(getResources().getColor(R.color.orange));
					// The deal id tag lets the click handler find the matching list row.
					tvLeft.setTag(listOutletModel.get(i).getDeal().getId());
					ViewGroup.LayoutParams paramsDot = new ViewGroup.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					tvDot.setLayoutParams(paramsDot);
					tvDot.setText(" : ");
					tvDot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
					tvDot.setTextColor(getResources().getColor(
							android.R.color.white));

					ViewGroup.LayoutParams paramsDescription = new ViewGroup.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					tvDescription.setLayoutParams(paramsDescription);
					tvDescription.setText(listOutletModel.get(i)
							.getOutletMessage().getPushMessage());
					tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
					tvDescription.setTextColor(getResources().getColor(
							android.R.color.white));
					// the outlet model is read back by the click handler
					tvDescription.setTag(listOutletModel.get(i));

					tvLeft.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							// Tapping the merchant name acts like tapping that deal's row in the
							// list, found through the adapter by deal id. Nothing happens if the
							// adapter has no view for it.
							String id = arg0.getTag().toString();
							View temp = ((DealListAdapter) dealView
									.getAdapter()).GetView(id);
							if (temp != null) {
								temp.performClick();
							}
						}
					});
					// Push type "0" leaves the message inert. "1" opens the deal like a list tap.
					// Any other value opens PubWebActivity with the deal's push website, and only
					// when that is non-empty.
					if (!listOutletModel.get(i).getDeal().GetPushType()
							.equals("0")) {
						tvDescription
								.setOnClickListener(new OnClickListener() {
									public void onClick(View arg0) {
										outletModelView tempOutlet = (outletModelView) arg0
												.getTag();
										if (tempOutlet.getDeal()
												.GetPushType().equals("1")) {
											String id = tempOutlet.getDeal()
													.getId();
											View temp = ((DealListAdapter) dealView
															.getAdapter())
															.GetView(id);
											if (temp != null) {
												temp.performClick();
											}
										} else {
											if(tempOutlet.getDeal().getPushWebsite()!= null && !tempOutlet.getDeal().getPushWebsite().equals(""))
											{
												Intent newIntent = new Intent(TabbingNearByActivity.this, PubWebActivity.class);
												newIntent.putExtra("activePage", TabbingNearByActivity.class.getName());
												newIntent.putExtra("bundleWeb", tempOutlet.getDeal().getPushWebsite());
												startActivity(newIntent);
											}

										}
									}
								});
					}

					linearLayoutItem.addView(tvLeft);
					linearLayoutItem.addView(tvDot);
					linearLayoutItem.addView(tvDescription);
					linearLayoutItem.setPadding(0, 5, 0, 5);

					ContentNotif.addView(linearLayoutItem);
				}

				mNotifTask = new SetNotificationLayout();
				// Runs in parallel, so this delay doesn't queue behind other AsyncTasks in the
				// app.
				AsynctaskUtils.executeAsyncTaskParallel(mNotifTask);
			} else {
				// No matches means no panel: old rows are removed and the panel is hidden.
				ContentNotif.removeAllViews();
				RootNotif.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Builds the tone buffer on a worker thread, then starts mPlayer on the UI thread through the
	 * handler.
	 */
	public void PlaySound(Context context) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				genTone();
				handler.post(new Runnable() {
					public void run() {
						PlaySound();
					}
				});
			}
		});
		thread.start();
	}

	void genTone() {
		// fill out the array
		for (int i = 0; i < numSamples; ++i) {
			// Each sample is one point of a sine at freqOfTone. At 8000 Hz and 440 Hz one cycle
			// spans about 18.18 samples.
			sample[i] = Math
					.sin(2 * Math.PI * i / (sampleRate / freqOfTone));
		}
		// convert to 16 bit pcm sound array
		// assumes the sample buffer is normalised.
		int idx = 0;
		for (final double dVal : sample) {
			// scale to maximum amplitude
			final short val = (short) ((dVal * 32767));
			// in 16 bit wav PCM, first byte is the low order byte
			generatedSnd[idx++] = (byte) (val & 0x00ff);
			generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
		}
	}

	private void PlaySound() {
		if (mPlayer != null)
			mPlayer.start();
	}

	/**
	 * Shows a spinner dialog, waits in the background, then on the UI thread sizes the panel from
	 * the laid-out rows and shows it.
	 */
	class SetNotificationLayout extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;
		private boolean visibleDirection=true;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(TabbingNearByActivity.this);
			pDialog.setTitle(getString(R.string.please_wait));
			pDialog.setMessage("Initializing Layout...");
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setIcon(android.R.drawable.ic_dialog_info);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// give the notification rows time to be laid out before measuring
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The expanded height is capped at half the map's height. For example, an 800 px map
			// gives 400.
			maxHeight = mapView.getHeight() / 2;
			// The arrow is hidden only when there is a single row that already fits in minHeight,
			// since expanding would then show nothing more. getChildAt(0) exists because the panel
			// is rebuilt only from a non-empty listOutletModel.
			if (ContentNotif.getChildAt(0).getHeight() <= minHeight) {
				if (ContentNotif.getChildCount() == 1) {
					visibleDirection = false;
				} else {
					visibleDirection = true;
				}
			} else {
				visibleDirection = true;
			}

			// A short first row shrinks the collapsed height to that row plus spaceHeight. Results
			// under 57 px gain 5 px. For example, a 40 px row with a 25 px space gives 65, which
			// is kept as is.
			if (ContentNotif.getChildAt(0).getHeight() < minHeight) {
				minHeight = ContentNotif.getChildAt(0).getHeight()
						+ spaceHeight;
				
				if(minHeight<57)
				{
					minHeight+=5;
				}
			}
			
			// Short content lowers the expanded height to the content plus spaceHeight, so
			// expanding never leaves empty space. For example, 250 px of content against a 400 px
			// cap gives 250 + spaceHeight.
			if (ContentNotif.getHeight() < maxHeight) {
				maxHeight = ContentNotif.getHeight() + spaceHeight;
			}

			RelativeLayout.LayoutParams laoyutParam = (RelativeLayout.LayoutParams) RootNotif
					.getLayoutParams();
			laoyutParam.height = minHeight;
			RootNotif.setLayoutParams(laoyutParam);

			// No sound is played if the activity is already closing when the delay ends.
			if (!isFinishing()) {
				PlaySound(TabbingNearByActivity.this);
			}
			if (visibleDirection) {
				btnDirectionNotif.setVisibility(View.VISIBLE);
			} else {
				btnDirectionNotif.setVisibility(View.GONE);
			}

			RootNotif.setVisibility(View.VISIBLE);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}

	/**
	 * Pairs a deal with the outlet push message that matched it by deal id and outlet id. It is
	 * used for map markers, row text and click handling.
	 */
	class outletModelView {
		private Deal deal;
		private OutletMessage outletMessage;

		public Deal getDeal() {
			return deal;
		}

		public void setDeal(Deal deal) {
			this.deal = deal;
		}

		public OutletMessage getOutletMessage() {
			return outletMessage;
		}

		public void setOutletMessage(OutletMessage outletMessage) {
			this.outletMessage = outletMessage;
		}
	}

	/**
	 * Animates a view's layout height linearly between two values by rewriting its LayoutParams on
	 * each frame.
	 */
	class NotificationHeighLayout extends Animation {
		private float mFromHeight;

		private float mToHeight;

		private View mView;

		public NotificationHeighLayout(View view, float fromHeight,
				float toHeight) {
			mToHeight = toHeight;
			mFromHeight = fromHeight;
			mView = view;
		}

		/**
		 * Defaults to false. Only when true does each frame also resize the scroll area to
		 * newHeight minus spaceHeight.
		 */
		private boolean up;

		public void setUp(boolean up) {
			this.up = up;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation transformation) {

			// Linear interpolation between the two heights. For example, from 120 to 300 at time
			// 0.5 gives 210.
			float height = (mToHeight - mFromHeight) * interpolatedTime
					+ mFromHeight;
			ViewGroup.LayoutParams p = mView.getLayoutParams();
			p.height = (int) height;
			mView.requestLayout();
			if (up) {
				scrollNotif.getLayoutParams().height = newHeight
						- spaceHeight;
				scrollNotif.requestLayout();
			}
		}
	}
}
