/*
 * Runs a sign-up screen whose category spinner decides which extra fields are shown: birthday and
 * loyalty ID for "Member", email for "Non Member". The submit listener checks the inputs one by
 * one and stops at the first failure with an alert; if every check passes and a connection is on,
 * it starts RegistrationTask. The task posts a signup XML request and parses the reply code. On
 * "00" it also stores a token flag, loyalty data for members and the login ID, then fetches deals;
 * onPostExecute turns the code into a success alert leading home or an error alert. The years,
 * months and days fields are shared between the date picker setup and its callback, so the picker
 * reopens on the last chosen date.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.GenericHandler;
import com.milenex.inphoshop.android.parser.LoyaltyDetailHandler;
import com.milenex.inphoshop.android.storage.AppProfileRepository;
import com.milenex.inphoshop.android.storage.LoyaltyRepository;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AlertDialogUtils;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.DateTime;
import com.milenex.inphoshop.android.utils.DirectUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.PreferenceManager;
import com.milenex.inphoshop.android.utils.StringHelpers;
import com.milenex.inphoshop.android.widget.DatePickerFragment;

import java.text.MessageFormat;
import java.util.Calendar;

/**
 * Holds the views looked up in initView and the last picked birthday, which both the picker and
 * the submit checks read.
 */
public class RegistrationActivity extends FragmentActivity {

	//loggers
	protected static final Logger logger = LoggerFactory
			.getLogger(RegistrationActivity.class);
	//end of loggers

	//button
	private Button submit;
	private Button cancel;
	private ImageView date;
	
	//EditText
	private EditText txtName;
	private EditText txtPassword;
	private EditText txtCPassword;
	private EditText textViewDate;
	private EditText loyaltyID;
	private EditText email;
	private LinearLayout loyalityLinear;
	private LinearLayout birthdayLinear;
	private LinearLayout emailLinear;
	private Spinner memberCategory;
	/**
	 * Last date delivered by the picker, with months zero-based as the picker gives them; years
	 * still being 0 means nothing has been picked yet.
	 */
	int years;
	int months;
	int days;		
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);

		// initView must run first, because initOnClickListener attaches listeners to the fields it
		// fills in.
		initView();
		initOnClickListener();		
		// A date picker that was showing before the screen was recreated gets the call back again.
		DatePickerFragment shownDate = (DatePickerFragment) getSupportFragmentManager().findFragmentByTag("Date Picker");
		// The tag looked up here must match the one passed to show in showDatePicker, or a
		// recreated picker would lose its callback.
		if (shownDate != null) shownDate.setCallBack(ondate);
	}

	//show the date picker dialog
    private void showDatePicker() {        
    	DatePickerFragment date = new DatePickerFragment();
    	/**
    	 * Set Up Current Date Into dialog
    	 */
    	Calendar calender = Calendar.getInstance();
    	Bundle args = new Bundle();
    	// With no earlier pick the dialog opens on today's date; otherwise it reopens on the last
    	// pick, e.g. after choosing 5 March 1990 the arguments are year 1990, month 2, day 5.
    	if(years==0){
	    	args.putInt("year", calender.get(Calendar.YEAR));
	    	args.putInt("month", calender.get(Calendar.MONTH));
	    	args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));	    	
    	}else{
	    	args.putInt("year", years);
	    	args.putInt("month", months);
	    	args.putInt("day", days);	    	
    	}
    	date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        // The callback is set before showing, so the first pick already updates the fields and the
        // birthday text.
        date.show(getSupportFragmentManager(), "Date Picker");
    }

    //handling dialog months/day/year listener 
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, 
        int monthOfYear, int dayOfMonth) {
            years = year;
            months = monthOfYear;
            days = dayOfMonth;
            // The numbers are passed as strings because MessageFormat would group an int year
            // (1,990 in many locales); months+1 turns the zero-based month into its calendar
            // number, so picker values 1990, 2, 5 show as "5/3/1990", day first and without
            // leading zeros.
            textViewDate.setText(MessageFormat.format("{0}/{1}/{2}", 
            		String.valueOf(days),String.valueOf(months+1),String.valueOf(years)));
        }
    };
	
	private void initOnClickListener(){
		
		//disable enter key
		
		txtName.setOnKeyListener(new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Returning true for Enter consumes that key so it never reaches the field; any
	            // other key returns false and is handled normally.
	            return (keyCode == KeyEvent.KEYCODE_ENTER);
	        }
	    });
		
		// The default typeface is set and masking comes from the transformation method, so the
		// password shows as dots in the same font as the other fields.
		txtPassword.setTypeface(Typeface.DEFAULT);
		txtPassword.setTransformationMethod(new PasswordTransformationMethod());
		txtPassword.setOnKeyListener(new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            return (keyCode == KeyEvent.KEYCODE_ENTER);
	        }
	    });

		
		txtCPassword.setTypeface(Typeface.DEFAULT);
		txtCPassword.setTransformationMethod(new PasswordTransformationMethod());
		txtCPassword.setOnKeyListener(new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            return (keyCode == KeyEvent.KEYCODE_ENTER);
	        }
	    });
		
		txtCPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // The keyboard's Done action on the confirmation field runs the same validation as
	            // tapping submit; returning false still lets the editor do its own handling of the
	            // action.
	            if(actionId == EditorInfo.IME_ACTION_DONE){
	            	submit.performClick();
	            }
	            return false;
	        }
	    });
		
		// The spinner is looked up here rather than in initView; this has to happen before submit
		// can be pressed, since the submit checks read its selected item.
		memberCategory = (Spinner) findViewById(R.id.registration_type);
		memberCategory
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, 
													View view, int position, long id) 
					{
						// Visibility follows the item's text, so it depends on the spinner entries
						// reading exactly "Member" or "Non Member".
						showHiddenItem(parent.getItemAtPosition(position).toString());
					}

					public void onNothingSelected(AdapterView<?> arg) {}
		
				});
			
		View.OnClickListener cancelListener = new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftKeyboard(txtName);
				hideSoftKeyboard(txtPassword);
				hideSoftKeyboard(txtCPassword);
				// Cancel goes to the login screen, just as onBackPressed does.
				DirectUtils.directActivity(RegistrationActivity.this, LoginActivity.class, null);
			}
		};
	
		View.OnClickListener buttonListener = new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftKeyboard(txtName);
				hideSoftKeyboard(txtPassword);
				hideSoftKeyboard(txtCPassword);
				// Checks run in a fixed order: name, password, password match, member birthday and
				// loyalty ID, non-member email presence, email format, member date format, then
				// connectivity.
				if (v == submit) {						
					if (txtName.getText() == null|| (txtName.getText().toString()).equalsIgnoreCase("")) {
						showAlert(getString(R.string.user_req_err), R.string.regis_error,android.R.drawable.ic_dialog_alert,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
													int whichButton) {
							}
						});
					}else if(txtPassword.getText() == null|| (txtPassword.getText().toString()).equals("")) {
						showAlert(getString(R.string.pass_req_err), R.string.regis_error,android.R.drawable.ic_dialog_alert,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
													int whichButton) {
							}
						});
					}else if(!((txtPassword.getText().toString())
							.equals(txtCPassword.getText().toString()))){
						showAlert(getString(R.string.pass_not_match), R.string.regis_error,android.R.drawable.ic_dialog_alert,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
													int whichButton) {
							}
						});					
					}
					else if (((memberCategory.getSelectedItem().toString()).equals("Member"))
							&&(StringHelpers.isNull(textViewDate.getText())
							||StringHelpers.isNull(loyaltyID.getText()))) {	
						
						String message="";
						
						// When both the birthday and the loyalty ID are empty only the birthday
						// message is shown; the loyalty message appears once a date is present.
						if (StringHelpers.isNull(textViewDate.getText()))
							message=getString(R.string.date_must_be_filled);
						else 
							message=getString(R.string.loyalty_id_must_be_filled);
						
						showAlert(message, R.string.regis_error,android.R.drawable.ic_dialog_alert,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
						
					}	
					else if((memberCategory.getSelectedItem().toString()).equals("Non Member") 
											&& (email.getText()==null||String.valueOf(email.getText()).equals(""))){
						
						showAlert(getString(R.string.email_must_be_filled), R.string.regis_error,android.R.drawable.ic_dialog_alert,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								});
						
					}
					else if((memberCategory.getSelectedItem().toString()).equals("Non Member") 
							&& StringHelpers.isValidEmail(String.valueOf(email.getText())) == false){
						
						showAlert(getString(R.string.email_format_not_valid), R.string.regis_error,android.R.drawable.ic_dialog_alert,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								});
						
					}
					else if ((memberCategory.getSelectedItem().toString()).equals("Member")) {
						// The date format is checked only for members, and only after the birthday
						// is known to be non-empty.
						if (DateTime.dateFormatCheck(String.valueOf(textViewDate.getText())) == false) {	

							showAlert("Wrong date Format!", R.string.regis_error,android.R.drawable.ic_dialog_alert,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									});
							}
						else{
							if (!InternetConnection.checkInternetConnectionOn())
								showAlert(getString(R.string.no_internet_msg),R.string.no_internet_title,android.R.drawable.ic_dialog_alert,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) 
									{
									}
								});
							else 
							{
								// The five strings go in the order name, password, birthday,
								// loyalty ID, email, which doInBackground reads by index 0 to 4;
								// all five are sent whatever the category.
								AsynctaskUtils.executeAsyncTaskParallel(new RegistrationTask(), 
								txtName.getText().toString(),txtPassword.getText().toString(), 
								String.valueOf(textViewDate.getText()),String.valueOf(loyaltyID.getText()),String.valueOf(email.getText()));
							}
						}
					}
					else 
					{
						// Reached by "Non Member" after its email checks, and by any other spinner
						// item, which gets no checks beyond the password ones.
						if (!InternetConnection.checkInternetConnectionOn())
							showAlert(getString(R.string.no_internet_msg),R.string.no_internet_title,android.R.drawable.ic_dialog_alert,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) 
										{
										}
									});
						else 
						{
							AsynctaskUtils.executeAsyncTaskParallel(new RegistrationTask(), 
													txtName.getText().toString(),txtPassword.getText().toString(), 
													String.valueOf(textViewDate.getText()),String.valueOf(loyaltyID.getText()),String.valueOf(email.getText()));
						}
					}
				}
			}
		};
		
		date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDatePicker();
			}
		});
		
		submit.setOnClickListener(buttonListener);
		cancel.setOnClickListener(cancelListener);		
	}
	
	public void showAlert(String error,int title,int icon,DialogInterface.OnClickListener onClickListener) 
	{
		// Every alert has a single "OK" button, and the given listener runs when it is pressed.
		AlertDialogUtils.getInstance().showAlert(this,title,error,icon,"OK",onClickListener);
	}
	
    /**
     * "Member" shows the loyalty and birthday rows, "Non Member" shows the email row, and any
     * other text hides all three.
     */
    public void showHiddenItem(String text){
        if(text.equals("Member")){
            loyalityLinear.setVisibility(View.VISIBLE);
            birthdayLinear.setVisibility(View.VISIBLE);
            emailLinear.setVisibility(View.GONE);
        }
        else if(text.equals("Non Member")){
            loyalityLinear.setVisibility(View.GONE);
            birthdayLinear.setVisibility(View.GONE);
            emailLinear.setVisibility(View.VISIBLE);
        }
        else
        {
            loyalityLinear.setVisibility(View.GONE);
            birthdayLinear.setVisibility(View.GONE);
            emailLinear.setVisibility(View.GONE);
        }
    }

	private void initView() {

		//button 
		submit = (Button) findViewById(R.id.btnSubmitregistration);
		cancel = (Button) findViewById(R.id.btnCancelregistration);
		
		//textview
		txtName = (EditText) findViewById(R.id.txtName);
		txtPassword = (EditText) findViewById(R.id.txtPass);
		txtCPassword = (EditText) findViewById(R.id.txtCPassword);
		emailLinear = (LinearLayout) findViewById(R.id.email_linear); 
		birthdayLinear = (LinearLayout) findViewById(R.id.birthday_linear); 
		loyalityLinear = (LinearLayout) findViewById(R.id.loyalty_linear); 
		
		
		date = (ImageView) findViewById(R.id.setDate);
		textViewDate = (EditText) findViewById(R.id.BirthdayText);
		email = (EditText) findViewById(R.id.emailTextView);
		loyaltyID = (EditText) findViewById(R.id.loyalty_member_id);
	}
	
	
	/**
	 * Each call asks the input method manager to hide the keyboard tied to the given field's
	 * window, with no extra flags.
	 */
	public void hideSoftKeyboard(final EditText edit) {
		new Thread(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) 
						getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			}
		}).start();
	}
	
	public void onBackPressed() {
		// Back leads to LoginActivity through DirectUtils instead of the default back behaviour.
		DirectUtils.directActivity(this, LoginActivity.class, null);
	}


	/**
	 * The task's result is "00" when posting and parsing finished without an exception, whatever
	 * code the server sent, and "01" when an exception was caught; the server's own code and
	 * description travel to onPostExecute in errCode and errDesc.
	 */
	private class RegistrationTask extends AsyncTask<String, Void, String> {

		String errDesc;
		/**
		 * errCode starts empty, so if the task fails before parsing it still differs from every
		 * code onPostExecute tests for.
		 */
		String errCode="";
		/**
		 * The dialog is built when the task object is created on the UI thread, before
		 * onPreExecute shows it.
		 */
		private ProgressDialog progress = new ProgressDialog(RegistrationActivity.this);
		
		@Override
		protected void onPreExecute() {

			logger.info("preExecute");
			progress.setMessage(getString(R.string.registration_in_progress));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIcon(android.R.drawable.ic_dialog_info);
			progress.show();
			
		}

		@Override
		protected String doInBackground(String... args) {

			try {

				// The GCM registration ID is read before signing up; it is an empty string while
				// the device is not registered, which the check after a successful signup relies
				// on.
				AppProfile.TOKEN = GCMRegistrar.getRegistrationId(RegistrationActivity.this);	
				
				String username = args[0];
				String password = args[1];
				String birthday = args[2];
				String loyalityId = args[3];
				String email = args[4];
				
				boolean isMember = false;
				// isMember is taken from the spinner and passed to the signup request along with
				// the five input strings.
				if (memberCategory.getSelectedItem().toString().equals("Member")) {
					isMember = true;
				}
								
				//xml post
				String xmlFile = XMLPost.post(
						Config.URL_ROOT + Constants.URL_SIGNUP, 
						XMLRequest.signup(username, password, birthday, loyalityId,email,isMember));
				
				//xml paser
				GenericHandler handler = new GenericHandler();
				DataParser.parse(handler, xmlFile);
				// Logs the code and whether it equals "00".
				logger.info(handler.getErrorCode()+","+handler.getErrorCode().equals("00"));
				
				errCode=handler.getErrorCode();
				errDesc=handler.getErrorDesc();
				
				// The follow-up saves and fetches below run only when the server code is "00".
				if (errCode.equals("00")) {
					
					// The token-updated flag is set only when a registration ID was actually
					// present at signup.
					if(!AppProfile.TOKEN.equals("")){
						PreferenceManager.getInstance().setPreferenceKeyIsDeviceTokenUpdated(true);
					}
					
					if (memberCategory.getSelectedItem().toString().equals("Member")) {
						//save loyalty detail
						LoyaltyRepository loyaltyRepository = new LoyaltyRepository(RegistrationActivity.this);
						// The loyalty record is created from the entered ID before the info fetch,
						// so it exists even if the fetch fails; the inner catch only logs that
						// failure, so the task still returns "00".
						loyaltyRepository.create(String.valueOf(loyaltyID.getText()));
						try {
							xmlFile = XMLPost.post(
							Config.URL_ROOT 
									+ "/loyalty_info", 
							XMLRequest.loyaltyInfo(String.valueOf(loyaltyID.getText())));
							LoyaltyDetailHandler handl = new LoyaltyDetailHandler();
							DataParser.parse(handl, xmlFile);
							// The stored record is updated only when the parser produced loyalty
							// details.
							if(handl.getLoyalty()!=null){
								loyaltyRepository.update(handl.getLoyalty());
							}
						} catch (Exception e) {
							logger.error("Loyalty info fetch failed", e);
						}
					}
					//end of loyalty save
					//login id
					if (!isFinishing()) {					

						// Saving the login ID and fetching deals are skipped if the activity is
						// already finishing, for example after back was pressed during the
						// request.
						AppProfile.LOGINID = username;
						new AppProfileRepository(RegistrationActivity.this).saveLoginID();
						
						//fetch latest deals
						XMLRequest.fetchNewDeals(RegistrationActivity.this);
					}
					//end of login id
				}
				// "00" is returned for every server code, error codes included; onPostExecute
				// tells them apart through errCode.
				return "00";
			} catch (Exception e) {
				
				logger.error("Registration Failed", e);
				return "01";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed first so it does not stay on top of the result
			// alert.
			if (progress.isShowing()) {
				progress.dismiss();
			}
			
			// No alert is shown once the activity is finishing.
			if (!isFinishing()) {				
				if (result.equals("00")) {
					if (errCode.equals("00")) {
						
						// The signup is recorded as one Flurry event inside its own short session.
						FlurryAgent.onStartSession(RegistrationActivity.this, Config.FLURRY_API);
						FlurryAgent.onEvent("SignUp");
						FlurryAgent.onEndSession(RegistrationActivity.this);
						
						// The loyalty-change flag is set once signup has succeeded.
						PreferenceManager.getInstance().setPreferenceKeyIsLoyaltyChange(true);

						showAlert(
								getString(R.string.signup_success_msg,
										getString(R.string.app_name),
										getString(R.string.support_email)),
								R.string.signup_success_title,android.R.drawable.ic_dialog_info,
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) 
									{
										// Pressing OK on the success alert moves on to
										// HomeScreenActivity.
										DirectUtils.directActivity(RegistrationActivity.this, HomeScreenActivity.class, null);
									}
								});
					} else if (errCode.equals("22")) {
						// Code "22" gets its own message from resources instead of the server's
						// description.
						showAlert(getString(R.string.username_taken_msg),R.string.username_taken_title,android.R.drawable.ic_dialog_alert,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) 
									{
									}
								});
					}
					else if(errCode.equals("140") 
							|| errCode.equals("141")
							|| errCode.equals("142")
							|| errCode.equals("143")) {
						// For these four codes the server's own description is shown as the
						// message.
						showAlert(errDesc,R.string.regis_error,android.R.drawable.ic_dialog_alert,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) 
									{
									}
								});
					} 
					else {
						// Any other server code, and a task result of "01" below, both lead to the
						// same service-unavailable alert.
						CommonUtils.alertServiceUnavailable(RegistrationActivity.this);
					}
				} else {
					CommonUtils.alertServiceUnavailable(RegistrationActivity.this);
				}
			}
		}
	}
}
