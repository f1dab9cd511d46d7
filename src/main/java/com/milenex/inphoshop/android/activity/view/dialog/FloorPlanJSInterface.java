/*
 * Shows a dialog for one unit of a floor plan, given a pipe-separated string of outlet id, outlet
 * name and unit number. The floor level comes from the host activity's "floorName" intent extra.
 * The merchant picture is read from the unzipped media folder. When no local picture is found, a
 * placeholder is shown and UpdateImageDialog requests the picture from the server in the
 * background. For an outlet not found locally, that task also fetches and stores the outlet, its
 * deals and its merchant. The picture is set into the image view only if that same dialog is still
 * showing. The detail button starts OutletDetailAsyncTask, and each new call dismisses the
 * previous dialog first.
 */
package com.milenex.inphoshop.android.activity.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.OutletDetailHandler;
import com.milenex.inphoshop.android.storage.MerchantRepository;
import com.milenex.inphoshop.android.storage.OutletsRepository;
import com.milenex.inphoshop.android.task.OutletDetailAsyncTask;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.ImageUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.StringHelpers;

public class FloorPlanJSInterface {
	private Activity activity;
	/**
	 * The dialog currently on screen; replaced on each call after the previous one is dismissed.
	 */
	private Dialog dialog;
	/**
	 * iv, outlet and bitmap are overwritten on every call, which is why UpdateImageDialog copies
	 * them when it is constructed.
	 */
	private ImageView iv;
	private Outlet outlet;
	private Bitmap bitmap = null;
	/**
	 * Passed unchanged to OutletDetailAsyncTask when the detail button is pressed.
	 */
	private String activePage;

	public FloorPlanJSInterface(Activity activity, String activePage) {
		this.activity = activity;
		logger = LoggerFactory.getLogger(this.activity.getClass());
		// Read once from the host intent and shown as the level for every outlet tapped on this
		// floor.
		floorName = this.activity.getIntent().getStringExtra("floorName");
		this.activePage = activePage;
	}

	private Logger logger;
	private String floorName;

	/**
	 * Shows the outlet info dialog; the argument has the form
	 * "outletId|outletName|outletNo".
	 */
	public void showMerchantDetail(String str) {
		// Null becomes empty. Split on a literal pipe, "12|Shop|03-01" gives id "12", name "Shop"
		// and unit "03-01". Input with fewer than three fields, including empty input, makes the
		// array accesses below throw.
		str = (str == null) ? "" : str;
		final String[] params = str.split("\\|");
		
		final String outletId = params[0];
		final String outletName = params[1];
		final String outletNo = params[2];

		boolean isOccupied = false;

		// Ensures only one info dialog is on screen at a time.
		if (dialog != null) {
			dialog.dismiss();
		}

		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_floor_info);
		// Neither the back key nor an outside touch closes it, so only the two buttons do.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		iv = (ImageView) dialog.findViewById(R.id.dialog_floor_info_iv);

		TextView tvMerchant = (TextView) dialog.findViewById(R.id.dialog_floor_info_tvMerchant);
		TextView tvLevel = (TextView) dialog.findViewById(R.id.dialog_floor_info_tvLevel);
		TextView tvUnit = (TextView) dialog.findViewById(R.id.dialog_floor_info_tvUnit);
		Button btnDetail = (Button) dialog.findViewById(R.id.dialog_floor_info_detail);
		Button btnClose = (Button) dialog.findViewById(R.id.dialog_floor_info_close);

		// An id of "0" marks an empty unit. It shows the no_outlet text formatted with the unit
		// number, hides the detail button, leaves the level and unit views untouched, and keeps
		// isOccupied false so no detail listener is set.
		if (params.length > 0 && "0".equals(params[0])) {
			tvMerchant.setText(String.format(activity.getResources().getString(R.string.no_outlet), outletNo));
			btnDetail.setVisibility(View.GONE);
		} else {
			tvMerchant.setText(outletName);
			tvLevel.setText("Level : " + floorName);
			tvUnit.setText("Unit : " + outletNo);
			isOccupied = true;
		}

		// Cleared so a picture from the previous call is never reused.
		bitmap = null;

		if (!StringHelpers.isNull(outletId)) {
			OutletsRepository outletRepo = new OutletsRepository();
			outletRepo.open();
			outlet = outletRepo.getOutletByID(outletId);
			outletRepo.close();

			if (outlet != null && outlet.getMerchant() != null) {
				// The local picture path is built from the merchant id with the "merchant" prefix
				// and the "_picture" suffix.
				bitmap = ImageUtils.getImageDecodeFileFromMediaCard(Config.PATH_UNZIPPED + "merchant" + outlet.getMerchant().getMerchantId() + "_picture");
			}
		}

		// A placeholder is shown while a background task fetches the picture. The task keeps its
		// own outlet, dialog, image view and bitmap.
		if (bitmap == null) {
			bitmap = ImageUtils.getImageDecodeResource(activity.getResources(), R.drawable.deal_img);
			// Runs in parallel with the outlet id as its only parameter; the task uses it only
			// when no local outlet with a merchant was found.
			AsynctaskUtils.executeAsyncTaskParallel(new UpdateImageDialog(), new String[] { outletId });
		}

		iv.setImageBitmap(bitmap);

		if (isOccupied) {
			// Only occupied units get a detail action, which passes id, name and unit number to
			// the task and then closes this dialog.
			btnDetail.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					AsynctaskUtils.executeAsyncTaskParallel(new OutletDetailAsyncTask(activity, activePage),
							new String[] { outletId, outletName, outletNo });
					dialog.dismiss();
				}
			});
		}
		
		btnClose.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		// Shown only after every view has been filled.
		dialog.show();
	}

	/**
	 * Returns "00" when it finishes or is offline and "01" after an exception; onPostExecute does
	 * not look at the result.
	 */
	class UpdateImageDialog extends AsyncTask<String, Void, String> {
		private final Outlet taskOutlet = outlet;
		private final Dialog taskDialog = dialog;
		private final ImageView taskIv = iv;
		/**
		 * Written on the background thread and read on the UI thread, hence volatile.
		 */
		private volatile Bitmap taskBitmap = null;

		@Override
		protected String doInBackground(String... params) {
			String result = "00";
			try {
				// When offline nothing is fetched and the result stays "00".
				if (InternetConnection.checkInternetConnectionOn()) {
					if (taskOutlet != null && taskOutlet.getMerchant() != null) {
						// The post's response is not used; the picture is then read from the same
						// local path showMerchantDetail checked, and stays null if no file is
						// there.
						XMLPost.post(Config.URL_ROOT + Constants.URL_MERCHANT_PICTURE,
								XMLRequest.getMerchantPicture(taskOutlet.getMerchant().getMerchantId()));
						taskBitmap = ImageUtils.getImageDecodeFileFromMediaCard(Config.PATH_UNZIPPED + "merchant" + taskOutlet.getMerchant().getMerchantId() + "_picture");
					} else {
						if (params != null && params.length > 0) {
							// For an outlet not known locally, fetches its detail by id, parses
							// it, stores the outlet with its deals and its merchant, then requests
							// the picture as above.
							String responseXML = XMLPost.post(Config.URL_ROOT + Constants.URL_OUTLET_DETAIL, XMLRequest.getOutletDetail(params[0]));

							OutletDetailHandler handler = new OutletDetailHandler();
							DataParser.parse(handler, responseXML);

							Outlet outletFromServer = handler.getOutlet();

							OutletsRepository outletRepo = new OutletsRepository(activity);
							outletRepo.open();
							outletRepo.updateOutletAndDeals(outletFromServer, handler.getDeals());
							outletRepo.close();

							if (outletFromServer.getMerchant() != null) {
								MerchantRepository merchantRepo = new MerchantRepository(activity);
								merchantRepo.open();
								merchantRepo.addMerchant(outletFromServer.getMerchant());
								merchantRepo.close();

								XMLPost.post(Config.URL_ROOT + Constants.URL_MERCHANT_PICTURE,
										XMLRequest.getMerchantPicture(outletFromServer.getMerchant().getMerchantId()));
								taskBitmap = ImageUtils.getImageDecodeFileFromMediaCard(Config.PATH_UNZIPPED + "merchant" + outletFromServer.getMerchant().getMerchantId() + "_picture");
							}
						}
					}
				}
				result = "00";
			} catch (Exception ex) {
				// Any failure in the fetch, parse or storage steps ends up here and yields "01".
				logger.error("Error getting image from server", ex);
				result = "01";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A dialog replaced by a later call has been dismissed, so a late task never touches a
			// dialog that is no longer on screen.
			if (taskDialog.isShowing()) {
				try {
					// Posted with a 100 ms delay on the view's handler; getHandler returns null
					// for a detached view, and the resulting exception is caught and logged.
					taskIv.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Keeps the placeholder when no picture was found.
							if (taskBitmap != null) {
								taskIv.setImageBitmap(taskBitmap);
							}
						}
					}, 100);
				} catch (Exception e) {
					logger.error(e);
				}
			}
		}
	}
}
