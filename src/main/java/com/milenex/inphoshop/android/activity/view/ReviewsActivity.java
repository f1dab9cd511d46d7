/*
 * Shows the reviews of one merchant and lets the user add a review. On create, a background task
 * posts a review-list request, parses the XML reply and stores the reviews in the shared
 * DataCache; getReviews then reads that cache into a list adapter whose rows are filled by
 * setReview and the rating helpers. The Add button opens a dialog whose subject and description go
 * to a second task, which posts the review and, when the server answers "00", fetches and caches
 * the list again before offering a reload. The merchant id comes from the cached detail deal when
 * one is set, otherwise from the cached merchant.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Review;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.GenericHandler;
import com.milenex.inphoshop.android.parser.ReviewListHandler;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.ImageUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Reviews Activity
 */
public class ReviewsActivity extends Activity {
	/** Logger for this class. */
	private static final Logger logger = LoggerFactory
			.getLogger(ReviewsActivity.class);

	/**
	 * Starts the list fetch only when InternetConnection reports a connection; getReviews runs
	 * only from GetReviewListTask's onPostExecute, so with no connection the list is never bound.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reviews);
		// Check Internet Connection.
		if (InternetConnection.checkInternetConnectionOn(ReviewsActivity.this,
				0) == true) {
			logger.info("Get review list from server");
			AsynctaskUtils.executeAsyncTaskParallel(new GetReviewListTask(this), new Void[0]);
		}
		// Call Add Review page.
		Button callAddReview = (Button) this
				.findViewById(R.id.buttonCallAddReview);
		// The dialog and its two fields are built anew on each click, so every dialog starts
		// empty.
		callAddReview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Initialized Dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ReviewsActivity.this);
				LayoutInflater inflater = getLayoutInflater();
				final View reviewAddView = inflater.inflate(
						R.layout.reviews_add, null);
				builder.setView(reviewAddView);
				// Not cancelable by back or an outside touch, so the dialog closes only through
				// its Add or Cancel buttons.
				builder.setCancelable(false);
				final EditText textSubject = (EditText) reviewAddView
						.findViewById(R.id.inputSubject);
				final EditText textDesc = (EditText) reviewAddView
						.findViewById(R.id.inputDesc);
				// Button click.
				builder.setPositiveButton("Add",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// With no connection nothing more happens, and since AlertDialog
								// buttons dismiss the dialog the typed text is lost. A subject of
								// only spaces passes the check below, as it is compared to the
								// empty string without trimming.
								if (InternetConnection.checkInternetConnectionOn(ReviewsActivity.this, 0) == true) {
									// If the subject empty, alert user to fill the subject.
									if (textSubject.getText().toString() != null && !textSubject.getText().toString().equalsIgnoreCase("")) {
										//Hide Android keyboard.
										hideSoftKeyboard(textSubject);
										hideSoftKeyboard(textDesc);
										// Subject and description reach the task as args[0] and
										// args[1]; an empty description is allowed.
										AsynctaskUtils.executeAsyncTaskParallel(new AddReviewTask(ReviewsActivity.this), textSubject.getText().toString(), textDesc.getText().toString());
									} else {
										// The add dialog has already closed, so after this notice
										// the user must press the add button again and retype.
										AlertDialog alertSubject = new AlertDialog.Builder(ReviewsActivity.this)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.setMessage(R.string.review_subject_req)
										.setNeutralButton("OK", new DialogInterface.OnClickListener() {
											 public void onClick(DialogInterface dlg, int sumthin) {
												 //Hide Android keyboard.
												 hideSoftKeyboard(textSubject);
												 hideSoftKeyboard(textDesc);
											 }
										 })
									 	 .show();
									}
								}
							}
						})
						.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												//Hide Android keyboard.
												hideSoftKeyboard(textSubject);
												hideSoftKeyboard(textDesc);
												dialog.cancel();
												}
											});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		// Add Review page end code
	}
	
	/** Force android keyboard to be hide. */
    public void hideSoftKeyboard(final EditText edit) {
        // this will run in a new thread
        new Thread(new Runnable()
        {
            // Looks up the input method service and asks it to hide the keyboard attached to the
            // given field's window, passing no flags.
            public void run()
            {
                InputMethodManager imm =  (InputMethodManager) 
                getSystemService(INPUT_METHOD_SERVICE);

                // This hides the keyboard
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            } 
        }).start(); 
    }

	/**
	 * Binds the cached review list to the list view and swaps between the list and the NoRevLayout
	 * placeholder; a null cache counts as an empty list, so the placeholder shows. It reads
	 * whatever GetReviewListTask last stored, so after a failed fetch any earlier list is shown
	 * again.
	 */
	private void getReviews() {
		// Load list view values
		ListView listView = (ListView) findViewById(R.id.ListViewReviews);
		// Initialize and inject data.
		List<Review> listReview = DataCache.getInstance().getListReviews();
		if (listReview == null) {
			listReview = new ArrayList<Review>();
		}
		// Instantiate ListAdapter with the review list
		listView.setAdapter(new ListAdapter(this, R.id.ListViewReviews,
				listReview));

		if (listReview.size() == 0) {
			LinearLayout NoReviewLayout = (LinearLayout) findViewById(R.id.NoRevLayout);
			NoReviewLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

		} else {
			LinearLayout NoReviewLayout = (LinearLayout) findViewById(R.id.NoRevLayout);
			NoReviewLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		// Read screen metrics.
		final DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	/**
	 * Fills one row from a review; every view is looked up inside the given row view, not the
	 * activity.
	 */
	private void setReview(View view, Review review) {
		TextView reviewBy = (TextView) view.findViewById(R.id.reviewBy);
			reviewBy.setText("By : " + review.getLoginname());

		String subject;
		// Subjects over 20 characters are cut to their first 20 plus "...", so a 25-character
		// subject shows 23 characters; 20 or fewer are shown whole.
		if (review.getSubject().length() > 20) {
			subject = review.getSubject().substring(0, 20) + "...";
		} else {
			subject = review.getSubject();
		}
		TextView reviewSubject = (TextView) view.findViewById(R.id.reviewSubject);
			reviewSubject.setText("Subject : " + subject);
		// Set review's description.
		TextView reviewUser = (TextView) view.findViewById(R.id.reviewUserText);
			reviewUser.setText(review.getDescription());
		TextView reviewDate = (TextView) view.findViewById(R.id.reviewDate);
			reviewDate.setText(review.getReviewAt());

		// The rate string is parsed and rounded half up: "3.5" gives 4 and "2.4" gives 2. A rate
		// that is not a number throws NumberFormatException, which getView catches.
		float rating = Float.parseFloat(review.getRate());
		int intRate = Math.round(rating);
		// Set Rating Image
		setRatingImage(view, intRate);
	}

	// Set Rating Image
	private void setRatingImage(View view, int rating) {
		// Set empty
		setEmptyRating(view);
		// All five jugs are reset to empty first because rows are recycled through convertView,
		// and a reused row could still show another review's full jugs.
		Bitmap rate;
		// Set beer jug image
		for (int i = 0; i < rating; i++) {
			// Slots 0 to rating-1 are filled: a rating of 3 fills rateRev0 to rateRev2 and leaves
			// the last two empty. Zero or a negative value leaves all empty, and values above 5
			// fill only five because the default case skips higher indices.
			switch (i) {
			case 0:
				ImageView rateImg0 = (ImageView) view.findViewById(R.id.rateRev0);
					rate = ImageUtils.getImageDecodeResource(this.getResources(),R.drawable.beer_jug_full);
					rateImg0.setImageBitmap(rate);
				break;
			case 1:
				ImageView rateImg1 = (ImageView) view.findViewById(R.id.rateRev1);
					rate = ImageUtils.getImageDecodeResource(this.getResources(),R.drawable.beer_jug_full);
					rateImg1.setImageBitmap(rate);
				break;
			case 2:
				ImageView rateImg2 = (ImageView) view.findViewById(R.id.rateRev2);
					rate = ImageUtils.getImageDecodeResource(this.getResources(),R.drawable.beer_jug_full);
					rateImg2.setImageBitmap(rate);
				break;
			case 3:
				ImageView rateImg3 = (ImageView) view.findViewById(R.id.rateRev3);
					rate = ImageUtils.getImageDecodeResource(this.getResources(),R.drawable.beer_jug_full);
					rateImg3.setImageBitmap(rate);
				break;
			case 4:
				ImageView rateImg4 = (ImageView) view.findViewById(R.id.rateRev4);
					rate = ImageUtils.getImageDecodeResource(this.getResources(),R.drawable.beer_jug_full);
					rateImg4.setImageBitmap(rate);
				break;
			default:
				break;
			}
		}
	}
	// Set Empty Rating 
	private void setEmptyRating(View view) {
		// Set empty
		Bitmap emptyRate = ImageUtils.getImageDecodeResource(this.getResources(),
				R.drawable.beer_jug_empty);

		// One decoded empty-jug bitmap is shared by all five slots.
		ImageView rateImg0 = (ImageView) view.findViewById(R.id.rateRev0);
			rateImg0.setImageBitmap(emptyRate);

		ImageView rateImg1 = (ImageView) view.findViewById(R.id.rateRev1);
			rateImg1.setImageBitmap(emptyRate);

		ImageView rateImg2 = (ImageView) view.findViewById(R.id.rateRev2);
			rateImg2.setImageBitmap(emptyRate);

		ImageView rateImg3 = (ImageView) view.findViewById(R.id.rateRev3);
			rateImg3.setImageBitmap(emptyRate);

		ImageView rateImg4 = (ImageView) view.findViewById(R.id.rateRev4);
			rateImg4.setImageBitmap(emptyRate);
	}
	// Get reviews from server asynctask class.
	private class GetReviewListTask extends ProgressAsyncTask<Void, Void, String> {
		/**
		 * The progress dialog comes from ProgressAsyncTask and is dismissed first in
		 * onPostExecute.
		 */
		public GetReviewListTask(Context context) {
			super(context);
		}
		// Background process
		protected String doInBackground(Void... args) {
			// "00" when post, parse and cache update all finish, "01" on any exception;
			// onPostExecute only compares against "00".
			String statusCode = "";
			try {
				// Send POST method and get XML string result
				String xmlFile = XMLPost
						.post(Config.URL_ROOT + Constants.URL_REVIEW_LIST,
								XMLRequest
										.reviewList(DataCache.getInstance()
												.getDetailDeal() != null ? DataCache
												.getInstance().getDetailDeal()
												.getMerchantId() : DataCache
												.getInstance().getMerchant()
												.getMerchantId()));
				// The handler collects the reviews while DataParser walks the XML reply.
				ReviewListHandler handler = new ReviewListHandler();
				// Get all data to the "handler", and then the handler will process the hard work
				DataParser.parse(handler, xmlFile);
				// Store review list to DataCache.
				DataCache.getInstance().setListReviews(handler.getReviewList());
				// The cache is replaced before onPostExecute reads it on the UI thread, even when
				// the new list is empty.
				statusCode = "00";
			} catch (Exception e) {
				logger.error("Get Review Failed", e);
				statusCode = "01";
			}
			return statusCode;
		}
		// Show the reviews or an alert on failure
		protected void onPostExecute(String result) {

			dismissProgressDialog();

			// Either way getReviews runs, on failure only after OK, so the last cached list or the
			// empty layout is shown. No failure dialog is shown once the activity is closing.
			if (result.equals("00") == true) {
				getReviews();
			} else if (!ReviewsActivity.this.isFinishing()) {
				AlertDialog alert = new AlertDialog.Builder(ReviewsActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.service_unavail_title)
						.setMessage(R.string.service_unavail_msg)
						.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int sumthin) {
										dlg.dismiss();
										// After dismissal getReviews redraws from the cache, which
										// this failed run left unchanged.
										getReviews();

									}
								}).show();
			}
		}
	}
	// Post add review to server asynctask class.
	private class AddReviewTask extends ProgressAsyncTask<String, Void, String> {
		/**
		 * Server error code from the add request, written in doInBackground and read in
		 * onPostExecute; it stays empty if the request throws before the parse.
		 */
		String statusCode = "";

		public AddReviewTask(Context context) {
			super(context);
		}
		// Background process
		protected String doInBackground(String... args) {
			// This status only reports whether the exchange ran without an exception; a refused
			// review still yields "00" here and is told apart through statusCode.
			String status = "";
			try {
				// Get argument.
				String subject = args[0];
				String review = args[1];
				// Send POST method and get XML string result
				String xmlFile = XMLPost.post(Config.URL_ROOT
						+ Constants.URL_ADD_REVIEW, XMLRequest.addReview(
						DataCache.getInstance().getDetailDeal() != null ? DataCache.getInstance().getDetailDeal().getMerchantId() : DataCache.getInstance().getMerchant().getMerchantId(),
								subject,review));
				// Setup Flurry
				FlurryAgent.onStartSession(_context, Config.FLURRY_API);

				// Check response
				GenericHandler handler = new GenericHandler();
				// The generic handler reads the server's error code from the reply.
				DataParser.parse(handler, xmlFile);
				statusCode = handler.getErrorCode();

				// Only when the server accepts the review is the event logged and the list fetched
				// again for the same merchant id, so the cache is refreshed before the success
				// dialog appears.
				if (statusCode.equalsIgnoreCase("00") == true) {
					FlurryAgent.onEvent("Add Review");

					xmlFile = XMLPost.post(Config.URL_ROOT
							+ Constants.URL_REVIEW_LIST, XMLRequest
							.reviewList(DataCache.getInstance().getDetailDeal() != null ? DataCache.getInstance().getDetailDeal().getMerchantId() : DataCache.getInstance().getMerchant().getMerchantId()));

					ReviewListHandler handler2 = new ReviewListHandler();
					DataParser.parse(handler2, xmlFile);
					DataCache.getInstance().setListReviews(handler2.getReviewList());
				}

				FlurryAgent.onEndSession(_context);
				status = "00";
			} catch (Exception e) {
				logger.error("Add Review Failed", e);
				status = "01";
			}
			return status;
		}
		// Show the result of adding the review
		protected void onPostExecute(String result) {

			dismissProgressDialog();
			// Nothing is shown once the activity is finishing. Success needs both "00" from the
			// task and "00" from the server; every other combination shows the common
			// service-unavailable alert.
			if (!ReviewsActivity.this.isFinishing()) {
				if (result.equals("00") == true) {
					if (statusCode.equalsIgnoreCase("00") == true) {
						AlertDialog alert = new AlertDialog.Builder(
								ReviewsActivity.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage(R.string.add_review_success)
								.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dlg,
													int sumthin) {
												try {
													// OK starts a GetReviewListTask, whose onPostExecute
													// calls getReviews to redraw the list.
													AsynctaskUtils.executeAsyncTaskParallel(new GetReviewListTask(ReviewsActivity.this), new Void[0]);
													dlg.dismiss();
												} catch (Exception e) {
												}
											}
										}).show();
					} else {
						CommonUtils
								.alertServiceUnavailable(ReviewsActivity.this);
					}
				} else {
					CommonUtils.alertServiceUnavailable(ReviewsActivity.this);
				}
			}
		}
	}
	// Set reviews into list rows
	private class ListAdapter extends ArrayAdapter {
		// Review List
		private List<Review> list;

		/**
		 * Keeps the same list handed to ArrayAdapter, so getView reads rows by position from it.
		 */
		public ListAdapter(Context context, int textViewResourceId,
				List<Review> list) {
			super(context, textViewResourceId, list);
			this.list = list;
		}
		// Setup View.
		public View getView(int position, View convertView, ViewGroup parent) {
			// A non-null convertView is a recycled row and skips inflation; setReview then
			// overwrites its by, subject, text, date and jug views.
			View view = convertView;

			try {
				if (view == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Load custom row for a review
					view = vi.inflate(R.layout.custom_row_review, null);
				}
				// get current row, based on position
				final Review review = list.get(position);
				// A null entry leaves the row as inflated or recycled.
				if (review != null) {
					// Set review
					setReview(view, review);
					// Row clicks do nothing
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
						}
					});
				}
			}

			catch (Exception e) {
				// Any failure while building a row, such as a non-numeric rate, shows the
				// service-unavailable alert, and its OK finishes the activity.
				AlertDialog alert = new AlertDialog.Builder(ReviewsActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.service_unavail_title)
						.setMessage(R.string.service_unavail_msg)
						.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int sumthin) {
										try {
											ReviewsActivity.this.finish();
										} catch (Exception e) {
										}
									}
								}).show();
			}

			return view;
		}
	}
}
