/*
 * Feedback form with five rating images, a comment and an email. The send button validates in a
 * fixed order: rating chosen, comment present, email present, email well formed, then connection.
 * Only then does it start FeedbackTask. The task reads the comment, email and userRate fields
 * directly and posts them. A server code of "00" shows a success dialog that clears the form and
 * finishes the activity.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.GenericHandler;
import com.milenex.inphoshop.android.tools.SizeScaler;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.ImageUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.Hashtable;

/** 
 * Feedback Class, set up user interface for user to send a rating and comments. 
 * 
 */
public class FeedbackActivity extends BaseScreenActivity {

	private EditText comments;
	private EditText email;
	private Button sendFeedback;
	/**
	 * Set to true by the first tap on any rating image and never reset here.
	 */
	boolean flag=false; //Indicate user left star rating.
	/**
	 * Ranges from 0 to 5. It is set by setRatingImage and sent to the server as a string.
	 */
	private int userRate = 0;
	/**
	 * Array order defines the rating values: index i is worth i+1.
	 */
	int[] ratingViewIds = {
			R.id.rateFeed0, R.id.rateFeed1, R.id.rateFeed2, R.id.rateFeed3, 
			R.id.rateFeed4
	};
	//Maps rating view id to rating value
	Hashtable<Integer,Integer> hashRates = new Hashtable<Integer,Integer>();
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.feedback);
		for(int i=0; i<ratingViewIds.length; i++){
			// For example, rateFeed2 sits at index 2 and maps to rating 3.
			hashRates.put(ratingViewIds[i], (i+1));
		}
		comments = (EditText) findViewById(R.id.inputComments);
		email = (EditText) findViewById(R.id.inputEmail);
		sendFeedback = (Button) findViewById(R.id.sendFeedback);

		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutFeedback);
		layout.getLayoutParams().height = SizeScaler.getFeedbackHeight();

		// Starts at 0, so every image shows the empty version.
		setRatingImage(0);
		setRatingListener();
		
		//Set "Done" key in email field to send feedback
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	                // The Done key on the email field runs the same validation and send path as
	                // tapping the button.
	                sendFeedback.performClick();
	                handled = true;
	            }
	            return handled;
	        }
	    });
				
		// send feedback button.
		sendFeedback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				hideSoftKeyboard(comments);
				hideSoftKeyboard(email);

				// The rating is checked first, so a missing rating is reported before any empty
				// text field.
				if (flag==false){
					new AlertDialog.Builder(FeedbackActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.rating_req_title)
					.setMessage(R.string.feedback_rate_req)
					.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();							
				} else if (StringHelpers.isNull(comments.getText())){
					new AlertDialog.Builder(FeedbackActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.feedback_comment_req)
					.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				} else if (StringHelpers.isNull(email.getText())){
					new AlertDialog.Builder(FeedbackActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.feedback_email_req)
					.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				} else if(!StringHelpers.isValidEmail(email.getText().toString())){
					new AlertDialog.Builder(FeedbackActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.invalid_email)
					.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}else {

					if (InternetConnection.checkInternetConnectionOn(FeedbackActivity.this,0)){
						// No parameters are passed; the task reads the form fields itself.
						AsynctaskUtils.executeAsyncTaskParallel(new FeedbackTask(FeedbackActivity.this), new Void[] {});
					}
				}
			}

		});
		
	}
	 
	public void hideSoftKeyboard(final EditText edit) {
		// The keyboard is hidden from a separate thread started on each call.
		new Thread(new Runnable(){
			@Override
			public void run(){
				   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			}
		}).start();
	}
	
	/**
	 * Each rating image's click looks up its view id in hashRates to get the value it stands for.
	 */
	private void setRatingListener(){
		for(int i=0; i<ratingViewIds.length; i++){
			ImageView imgRate1 = (ImageView) findViewById(ratingViewIds[i]);
			imgRate1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					flag= true;
					// Tapping rateFeed3 gives 4, so the first four images become full.
					setRatingImage(hashRates.get(((ImageView)v).getId()));
				}
			});
		}
	}
	
	/**
	 * Image i is full when i < rating. For rating 3, indices 0 to 2 are full and 3 to 4 are empty.
	 * The app type picks stars or jugs.
	 */
	private void setRatingImage(int rating){
		userRate=rating;
		for(int i=0; i<ratingViewIds.length; i++){
			ImageView rateImage = (ImageView) findViewById(ratingViewIds[i]);
			Bitmap rateBitmap;
			if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)){
				rateBitmap = ImageUtils.getImageDecodeResource(getResources(), i < rating ? R.drawable.star_full_detail : R.drawable.empty_star_list_detail);
			}else{
				rateBitmap = ImageUtils.getImageDecodeResource(getResources(), i < rating ? R.drawable.beer_jug_full : R.drawable.beer_jug_empty);
			}
			rateImage.setImageBitmap(rateBitmap);
		}
	}

	/**
	 * Posts the form contents. The returned code says whether an exception occurred, and errCode
	 * holds the server's own code.
	 */
	private class FeedbackTask extends ProgressAsyncTask <Void, Void, String > {
		
		String errCode ="";

		public FeedbackTask(Context context){
			super(context);
		}
		
		@Override
		protected String doInBackground(Void... parms){
			String returnString ="00";
			try{
				// The comment, email and current userRate are read from the background thread at
				// send time.
				String xmlStr=XMLPost.post(Config.URL_ROOT + Constants.URL_FEEDBACK,
										   XMLRequest.addFeedback(
						                		  comments.getText().toString(),
						                		  email.getText().toString(),
						                		  String.valueOf(userRate)));
				GenericHandler handler = new GenericHandler();
	            DataParser.parse(handler, xmlStr);	
	            // The server's error code is kept for onPostExecute; only "00" counts as success
	            // there.
	            errCode = handler.getErrorCode();
			} catch (Exception e){
				// Any exception during the post or parse ends here, and errCode keeps its last
				// value.
				returnString="01";
				logger.error("Feedback Failed",e);
			}
			return returnString;
		}
		
    	@Override
		protected void onPostExecute(String result) {
    		dismissProgressDialog();
    		// Nothing is shown once the activity is finishing.
    		if (isFinishing()==false){
    			if(result.equals("00")){
    				if (errCode.equals("00")) {
    					new AlertDialog.Builder(FeedbackActivity.this)
    					.setIcon(android.R.drawable.ic_dialog_alert)
    					.setMessage(R.string.add_feedback_success)
    					.setNeutralButton("OK", new DialogInterface.OnClickListener(){
    						public void onClick(DialogInterface dialog, int which) {
    							// OK resets the comment, email and rating, then closes the screen.
    							try{
    								dialog.dismiss();
    								comments.setText("");
    								email.setText("");
    								setRatingImage(0);
    								finish();
    							}catch (Exception e){}
    						}
    					}).show();
    				} else {
						// A server code other than "00" shows the same service-unavailable alert
						// as an exception.
						CommonUtils.alertServiceUnavailable(FeedbackActivity.this);
					}
    			}else{
    				CommonUtils.alertServiceUnavailable(FeedbackActivity.this);
    			}
    		}
		}
	}
}
