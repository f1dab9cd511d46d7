/*
 * Runs the sign-in screen and its three ways into the app: credential login, guest access, and
 * Facebook sign-in, which first registers the Facebook user and falls back to a normal login on
 * server code "22". Each way starts a background task that posts an XML request, reads the
 * server's error code through a parser handler, and sets static state in AppProfile and
 * GlobalParameter. The task then persists the login id and fetches new deals. Back on the UI
 * thread, onPostExecute opens the home screen, the favorite-choice dialog or an alert. Every
 * lifecycle callback is forwarded to UiLifecycleHelper, which reports Facebook session changes to
 * onSessionStateChange.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.GenericHandler;
import com.milenex.inphoshop.android.parser.LoyaltyDetailHandler;
import com.milenex.inphoshop.android.storage.AppProfileRepository;
import com.milenex.inphoshop.android.storage.LoyaltyRepository;
import com.milenex.inphoshop.android.tools.GlobalParameter;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AlertDialogUtils;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.ClearDataUtils;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.DirectUtils;
import com.milenex.inphoshop.android.utils.FacebookConnectUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;

import java.util.Arrays;
import java.util.HashMap;

public class LoginActivity extends FragmentActivity {

	/** The logger. */
	protected static final Logger logger = LoggerFactory
			.getLogger(LoginActivity.class);

	// member variable
	private LoginButton facebook;
	private EditText username;
	private EditText password;
	private Button login;
	private Button register;
	private Button withoutLogin;

	/**
	 * Created in initView with the session callback. It receives onResume, onPause, onDestroy,
	 * onSaveInstanceState and onActivityResult, which it needs to track the Facebook session.
	 */
	private UiLifecycleHelper uiHelper;

	/**
	 * Built in a field initializer, so it exists before onCreate passes it to the
	 * UiLifecycleHelper constructor. Every session state change goes to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {

		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// The order matters: initView binds the widget fields that facebookInit and
		// initDefaultValues then use, and it creates uiHelper before any lifecycle method forwards
		// to it.
		initView(savedInstanceState);
		facebookInit();
		initDefaultValues();

		// clear cached data
		ClearDataUtils.clearData();
	}

	/**
	 * Inits the default values.
	 */
	private void initDefaultValues() {
		if (AppProfile.NOTIFICATION) {

			// The listener is empty, so the dialog only informs. The title argument is 0 rather
			// than a string resource id.
			showAlert(getString(R.string.login_notification_msg), 0,
					android.R.drawable.ic_dialog_alert,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

		}

		// Returns true for every Enter key event, both down and up, so the username field consumes
		// the hardware Enter key. All other keys fall through to default handling.
		username.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});

		// The typeface is reset and masking is applied in code, so the password field shows masked
		// characters in the same default font as the username field.
		password.setTypeface(Typeface.DEFAULT);
		password.setTransformationMethod(new PasswordTransformationMethod());
		// Consumes hardware Enter in the password field, the same as the username listener does.
		password.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});

		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Done action runs the same validation and login as tapping the
				// button. Returning false also leaves the action to its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE)
					login.performClick();
				return false;
			}
		});

		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(username);
				hideSoftKeyboard(password);

				// Passes null as the third argument, the same as the other home-screen redirects
				// in this class.
				DirectUtils.directActivity(LoginActivity.this,
						RegistrationActivity.class, null);
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(username);
				hideSoftKeyboard(password);

				// Checks run in order: connectivity, then a blank username, then a blank password,
				// and only the first failure is shown. Because the values are trimmed,
				// whitespace-only input such as "   " counts as blank.
				if (!InternetConnection.checkInternetConnectionOn()) {
					showAlert(getString(R.string.no_internet_msg),
							R.string.no_internet_title,
							android.R.drawable.ic_dialog_alert,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
				} else if (username.getText().toString().trim().equals("")) {
					showAlert(getString(R.string.user_req_err),
							R.string.login_failed_title,
							android.R.drawable.ic_dialog_alert,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
				} else if (password.getText().toString().trim().equals("")) {
					showAlert(getString(R.string.pass_req_err),
							R.string.login_failed_title,
							android.R.drawable.ic_dialog_alert,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
				} else {
					// The untrimmed text is sent, so " bob " goes to the server with its spaces.
					// The false flag marks a non-Facebook login, so UserLoginTask will not write
					// the isFacebook preference.
					AsynctaskUtils.executeAsyncTaskParallel(new UserLoginTask(
							LoginActivity.this, false), new String[] {
							username.getText().toString(),
							password.getText().toString() });
				}

			}
		});

		withoutLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(username);
				hideSoftKeyboard(password);

				// Guest access needs only connectivity; no field is validated.
				if (!InternetConnection.checkInternetConnectionOn()) {
					showAlert(getString(R.string.no_internet_msg),
							R.string.no_internet_title,
							android.R.drawable.ic_dialog_alert,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
				} else {
					AsynctaskUtils.executeAsyncTaskParallel(
							new GuestLoginTask(LoginActivity.this),
							new Void[] {});
				}

			}
		});

	}

	/**
	 * Inits the view.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */

	private void initView(Bundle savedInstanceState) {

		facebook = (LoginButton) findViewById(R.id.btn_facebook);
		username = (EditText) findViewById(R.id.txtUsername);
		password = (EditText) findViewById(R.id.txtPassword);
		login = (Button) findViewById(R.id.btnLogin);
		register = (Button) findViewById(R.id.btnRegister);
		withoutLogin = (Button) findViewById(R.id.btnWithoutLogin);

		// Calling onCreate with the saved state lets the helper restore an existing Facebook
		// session after the activity is recreated.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

	}

	/**
	 * On session state change.
	 * 
	 * @param session
	 *            the session
	 * @param state
	 *            the state
	 * @param exception
	 *            the exception
	 */

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Errors whose message contains "cancel" or "The user denied the app" are ignored
		// silently, as are errors with a null message. For example, a message of "User canceled
		// log in." shows nothing, while any other non-null message calls showErrorFacebook.
		// Without an error, an opened state starts the server login, and any other state does
		// nothing.
		if (exception != null) {
			if (exception.getMessage() != null
					&& !(exception.getMessage().contains("cancel")
							|| exception.getMessage().contains(
									"The user denied the app"))) {
				showErrorFacebook();
			}
		} else if (state.isOpened()) {
			loginProcessFacebook(session);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Facebook init.
	 */
	private void facebookInit() {
		// Set during onCreate, before the user can tap the button, so the login request asks for
		// these read permissions.
		facebook.setReadPermissions(Arrays.asList("user_location",
				"user_birthday", "user_likes", "public_profile", "email"));
	}

	/**
	 * Show error facebook.
	 */
	private void showErrorFacebook() {
		// Picks the message by current connectivity, so an offline failure reads as a connection
		// problem rather than a generic Facebook error. Both branches use the login-failed title.
		if (InternetConnection.checkInternetConnectionOn()) {
			showAlert("Facebook Connect Failed", R.string.login_failed_title,
					android.R.drawable.ic_dialog_alert,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
		} else {
			showAlert(getString(R.string.no_internet_msg),
					R.string.login_failed_title,
					android.R.drawable.ic_dialog_alert,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
		}
	}

	/**
	 * Login process facebook.
	 * 
	 * @param session
	 *            the session
	 */
	private void loginProcessFacebook(Session session) {
		// Fetches the signed-in user's profile asynchronously. The callback hands it to
		// RegistrationTask as the username and password pair, so the Facebook id serves as
		// args[1], the password.
		Request.newMeRequest(session, new Request.GraphUserCallback() {

			@Override
			public void onCompleted(GraphUser user, Response response) {
				// A null user, for example when the profile request fails, goes to the same error
				// dialog as a session error.
				if (user != null) {

					// Only the "username" and "id" entries of the bundle are used.
					Bundle bundle = FacebookConnectUtils.getInstance()
							.getFacebookInfo(user);
					AsynctaskUtils.executeAsyncTaskParallel(
							new RegistrationTask(true), new String[] {
									bundle.getString("username"),
									bundle.getString("id") });
				} else {
					showErrorFacebook();
				}
			}
		}).executeAsync();
	}

	/**
	 * Hide soft keyboard.
	 * 
	 * @param edit
	 *            the edit
	 */
	public void hideSoftKeyboard(final EditText edit) {
		// Each call starts a separate thread. The register, login and guest buttons call this once
		// per text field.
		new Thread(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			}

		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Forwarding the result lets the Facebook login flow finish and update the session, which
		// then reaches the callback. The FacebookDialog callback reports share-dialog outcomes: an
		// error shows the Facebook error alert, and completion shows a toast.
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
						showErrorFacebook();
					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall, Bundle data) {
						Toast.makeText(
								LoginActivity.this,
								LoginActivity.this.getString(R.string.posted_facebook),
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Show favorite choice dialog.
	 * 
	 * @param username
	 *            the username
	 */
	protected void showFavoriteChoiceDialog(final String username) {
		// HASCHOOSE_FAV stays 2 while the dialog is open. Each of the three buttons sets it to 1
		// and FAV_OPTION to 0, 1 or 2 before starting PostFavoriteChoiceTask. That task gets no
		// arguments, so the choice is left only in these static fields.
		GlobalParameter.HASCHOOSE_FAV = 2;

		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		final View layoutDialog = inflater.inflate(
				R.layout.choose_fav_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setView(layoutDialog);

		final AlertDialog alert = builder.create();
		TextView messageFav = (TextView) layoutDialog
				.findViewById(R.id.dialogMessage);
		// The username is prefixed directly to the message, with no separator added here.
		messageFav.setText(username
				+ getResources().getString(R.string.fav_option_msg));

		Button recentFav = (Button) layoutDialog.findViewById(R.id.btnRecent);
		recentFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalParameter.FAV_OPTION = 0;
				GlobalParameter.HASCHOOSE_FAV = 1;

				AsynctaskUtils.executeAsyncTaskParallel(
						new PostFavoriteChoiceTask(LoginActivity.this),
						new Void[] {});
				alert.dismiss();
			}
		});

		Button userFav = (Button) layoutDialog.findViewById(R.id.btnUser);
		userFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalParameter.FAV_OPTION = 1;
				GlobalParameter.HASCHOOSE_FAV = 1;
				AsynctaskUtils.executeAsyncTaskParallel(
						new PostFavoriteChoiceTask(LoginActivity.this),
						new Void[] {});
				alert.dismiss();
			}
		});

		Button mergeFav = (Button) layoutDialog.findViewById(R.id.btnMerge);
		mergeFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalParameter.FAV_OPTION = 2;
				GlobalParameter.HASCHOOSE_FAV = 1;
				AsynctaskUtils.executeAsyncTaskParallel(
						new PostFavoriteChoiceTask(LoginActivity.this),
						new Void[] {});
				alert.dismiss();
			}
		});

		// Not cancelable, so Back or an outside tap cannot dismiss it. The user must press one of
		// the three buttons, each of which dismisses it after starting the task.
		alert.setCancelable(false);
		alert.show();

	}

	/**
	 * Show alert.
	 * 
	 * @param error
	 *            the error
	 * @param title
	 *            the title
	 * @param drawable
	 *            the drawable
	 * @param onClickListener
	 *            the on click listener
	 */
	public void showAlert(String error, int title, int drawable,
			DialogInterface.OnClickListener onClickListener) {
		// Every alert in this class goes through here with an "OK" button. The title is a string
		// resource id and the message is text that has already been resolved.
		AlertDialogUtils.getInstance().showAlert(LoginActivity.this, title,
				error, drawable, "OK", onClickListener);

	}

	@Override
	public void onBackPressed() {

		// Back never closes the screen directly. Only "Yes" exits, and "No" just dismisses the
		// dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
				.setMessage("Do you want to exit this application?");

		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alertDialog.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// The action comes from a string resource, so any receiver registered for that
				// action gets the broadcast before this activity finishes.
				intent.setAction(getResources().getString(R.string.receiverCloseAct));
				sendBroadcast(intent);
				finish();
			}
		});

		alertDialog.show();

	}

	// ===========================================================
	// Inner class
	// ===========================================================

	/**
	 * The Class RegistrationTask.
	 * <p>
	 * This task will do the registration process to server
	 */
	private class RegistrationTask extends AsyncTask<String, Void, String> {

		/** The err code. */
		String errCode = "";

		/** The password. */
		private String password;

		/** The username. */
		private String username;

		/** The progress. */
		private ProgressDialog progress = new ProgressDialog(
				LoginActivity.this);

		/** The is facebook login. */
		private boolean isFacebookLogin;

		/**
		 * Instantiates a new registration task.
		 * 
		 * @param isFacebookLogin
		 *            the is facebook login
		 */
		public RegistrationTask(boolean isFacebookLogin) {
			// When true, the flag is passed on to UserLoginTask if the server answers "22", so the
			// isFacebook preference is still recorded on that fallback path.
			this.isFacebookLogin = isFacebookLogin;
		}

		/** {@inheritDoc} */
		// show spinner while registering
		@Override
		protected void onPreExecute() {
			logger.info("preExecute");
			progress.setMessage(getString(R.string.registration_in_progress));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIcon(android.R.drawable.ic_dialog_info);
			// The dialog is built when the task is constructed and shown here on the UI thread,
			// before doInBackground starts.
			progress.show();
		}

		/** {@inheritDoc} */
		// sign up the user at the server
		@Override
		protected String doInBackground(String... args) {
			try {

				// Sets the static GCM token before the sign-up request is built. GCMRegistrar
				// returns an empty string if the device has no registration id.
				AppProfile.TOKEN = GCMRegistrar.getRegistrationId(LoginActivity.this);

				// get username and password from args
				username = args[0];
				// From loginProcessFacebook this is the Facebook user id. It is kept in the field
				// so the "22" fallback can resend the same pair.
				password = args[1];

				// start the sign up process
				String xmlFile = XMLPost.post(Config.URL_ROOT
						+ Constants.URL_SIGNUP, XMLRequest.signup(username,
						password, null, null, null, false));
				GenericHandler handler = new GenericHandler();
				DataParser.parse(handler, xmlFile);
				logger.info(handler.getErrorCode() + ","
						+ handler.getErrorCode().equals("00"));

				// Kept in a field because onPostExecute decides by this code, not by the returned
				// value.
				errCode = handler.getErrorCode();

				// sign up success, save login id and fetch new deals
				if (errCode.equals("00") && !isFinishing()) {

					// Runs only when sign-up succeeded and the activity is still alive; otherwise
					// nothing is persisted.
					AppProfile.LOGINID = username;

					AppProfileRepository appProfileRepository = new AppProfileRepository(
							LoginActivity.this);
					appProfileRepository.saveLoginID();
					XMLRequest.fetchNewDeals(LoginActivity.this);

				}

				// "00" here means only that the request and parsing did not throw, whatever the
				// server code was. Only an exception yields "01", which onPostExecute reports as
				// service unavailable.
				return "00";

			} catch (Exception e) {
				logger.error("Registration Failed", e);
				return "01";
			}
		}

		/** {@inheritDoc} */
		// check result
		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the isFinishing check, so it is closed even when the
			// rest of the handling is skipped.
			if (progress.isShowing()) {
				progress.dismiss();
			}

			if (isFinishing()) {
				return;
			}

			if (result.equals("00")) {
				// Routing by server code: "00" shows the success alert, "22" retries as a login
				// with the same username and id, and any other code shows service unavailable.
				if (errCode.equals("00")) {

					// Opens a Flurry session just to log the event and closes it right away.
					FlurryAgent.onStartSession(LoginActivity.this,
							Config.FLURRY_API);
					FlurryAgent.onEvent("SignUp");
					FlurryAgent.onEndSession(LoginActivity.this);

					// Unlike the login path, this does not finish the activity; the home screen
					// opens only when the user presses OK.
					showAlert(
							getString(R.string.signup_success_msg,
									getString(R.string.app_name),
									getString(R.string.support_email)),
							R.string.signup_success_title,
							android.R.drawable.ic_dialog_info,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									DirectUtils.directActivity(
											LoginActivity.this,
											HomeScreenActivity.class, null);

								}
							});

				} else if (errCode.equals("22")) {

					// Runs as a new parallel task from onPostExecute, keeping the Facebook flag so
					// that a successful fallback login writes the preference.
					AsynctaskUtils.executeAsyncTaskParallel(new UserLoginTask(
							LoginActivity.this, isFacebookLogin), new String[] {
							username, password });

				} else {
					CommonUtils.alertServiceUnavailable(LoginActivity.this);
				}
			} else {
				CommonUtils.alertServiceUnavailable(LoginActivity.this);
			}

		}
	}

	/**
	 * The Class PostFavoriteChoiceTask.
	 */
	private class PostFavoriteChoiceTask extends
			ProgressAsyncTask<Void, Void, String> {

		/**
		 * Instantiates a new post favorite choice task.
		 * 
		 * @param context
		 *            the context
		 */
		public PostFavoriteChoiceTask(Context context) {
			super(context);

		}

		/** {@inheritDoc} */
		// fetch new deals after the favorite choice
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				logger.info("PostFavorite");

				// Deals are fetched here, not in UserLoginTask, for the "10" case that led to the
				// favorite-choice dialog.
				XMLRequest.fetchNewDeals(LoginActivity.this);
				return "00";
			} catch (Exception e) {
				logger.error("Get New Deal Failed", e);
				return "01";
			}
		}

		/** {@inheritDoc} */
		// on post execute, go to home page or show the error dialog
		@Override
		protected void onPostExecute(String result) {
			// Dismissed first, so the progress dialog is closed even if the activity is finishing.
			dismissProgressDialog();

			if (isFinishing()) {
				return;
			}

			if (result.equals("00")) {

				// On success, the home screen opens and this activity finishes, so Back does not
				// return to login.
				startActivity(new Intent(LoginActivity.this,
						HomeScreenActivity.class));
				finish();

			} else {
				// Even on failure, pressing OK still opens the home screen. Any exception while
				// doing so is swallowed, so the dialog callback never throws.
				showAlert(getString(R.string.service_unavail_msg),
						R.string.service_unavail_title,
						android.R.drawable.ic_dialog_alert,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									dialog.dismiss();
									DirectUtils.directActivity(
											LoginActivity.this,
											HomeScreenActivity.class, null);
								} catch (Exception e) {

								}
							}
						});
			}
		}
	}

	/**
	 * The Class UserLoginTask.
	 * <p>
	 * This Task will do the login process
	 */
	private class UserLoginTask extends
			ProgressAsyncTask<String, Void, String> {

		/** The err code. */
		String errCode = "";

		/** The password. */
		String password;

		/** The username. */
		String username;

		/** The is facebook login. */
		private boolean isFacebookLogin;

		/**
		 * Instantiates a new user login task.
		 * 
		 * @param context
		 *            the context
		 * @param isFacebookLogin
		 *            the is facebook login
		 */
		public UserLoginTask(Context context, boolean isFacebookLogin) {
			super(context);
			this.isFacebookLogin = isFacebookLogin;
		}

		/** {@inheritDoc} */
		// do in background for login process
		@Override
		protected String doInBackground(String... args) {
			try {

				// get username and password
				this.username = args[0];
				this.password = args[1];

				String xmlFile = XMLPost.post(Config.URL_ROOT
						+ Constants.URL_LOGIN,
						XMLRequest.login(username, password));
				GenericHandler handler = new GenericHandler();
				DataParser.parse(handler, xmlFile);

				errCode = handler.getErrorCode();
				// Code "12" returns "01" early, before anything is saved. onPostExecute tests
				// errCode for "12" first, so this shows the login-failed message rather than
				// service unavailable.
				if (errCode.equals("12")) {
					return "01";
				} else if (errCode.equals("00") || errCode.equals("10")
						|| errCode.equals("11")) {
					// Codes "00", "10" and "11" are all accepted. Persisting and fetching happen
					// only if the activity is not finishing.
					if (!isFinishing()) {

						AppProfile.LOGINID = username;

						AppProfileRepository appProfileRepository = new AppProfileRepository(
								LoginActivity.this);
						appProfileRepository.saveLoginID();

						// A loyalty record is created from the card id alone, then enriched from
						// the server. The inner try means a failed detail fetch is only logged and
						// does not fail the login.
						if (handler.getLoyaltyCardId() != null) {

							// create loyalty for campaign deal list
							LoyaltyRepository loyaltyRepository = new LoyaltyRepository(
									LoginActivity.this);
							loyaltyRepository.create(handler.getLoyaltyCardId());

							// fetch loyalty detail from server
							try {
								String xmlFile2 = XMLPost.post(Config.URL_ROOT
										+ "/loyalty_info",
										XMLRequest.loyaltyInfo(handler
												.getLoyaltyCardId()));
								LoyaltyDetailHandler loyaltyDetailHandler = new LoyaltyDetailHandler();
								DataParser.parse(loyaltyDetailHandler, xmlFile2);

								// set data into loyalty repository
								if (loyaltyDetailHandler.getLoyalty() != null) {
									// Updated only when the detail response parsed into a loyalty
									// object, so the record created from the id alone is kept
									// otherwise.
									loyaltyRepository.update(loyaltyDetailHandler
											.getLoyalty());
								}
							} catch (Exception e) {
								logger.error("Loyalty info fetch failed", e);
							}

						}

						// unless the favorite choice is still needed, fetch
						// the new deal list
						if (!errCode.equals("10")) {
							XMLRequest.fetchNewDeals(LoginActivity.this);
						}
					}
				}

				// Reached for any code other than "12", including unknown ones. Those fall to the
				// final else in onPostExecute and show service unavailable.
				return "00";

			} catch (Exception e) {
				logger.error("Login Failed", e);
				return "01";
			}

		}

		/** {@inheritDoc} */
		// on post execute, get response result, if success, will directActivity
		// to respective page, otherwise show an error alert
		@Override
		protected void onPostExecute(String result) {

			dismissProgressDialog();
			if (isFinishing()) {
				return;
			}

			// Checked before the result because "12" also returns "01", which would otherwise show
			// the service-unavailable alert.
			if ("12".equals(errCode)) {
				showAlert(getString(R.string.login_failed_msg),
						R.string.login_failed_title,
						android.R.drawable.ic_dialog_alert,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

			} else if (result.equals("00")) {

				// Logs the login with the stored login id as the "User Name" parameter.
				FlurryAgent.onStartSession(_context, Config.FLURRY_API);
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("User Name", AppProfile.LOGINID);
				FlurryAgent.onEvent("Login", parameters);
				FlurryAgent.onEndSession(_context);

				// Writes true only for Facebook logins. Nothing here writes false, so a value set
				// earlier stays as it was after a credential login.
				if (isFacebookLogin) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(LoginActivity.this);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("isFacebook", this.isFacebookLogin);
					edit.commit();

				}

				// Code "10" opens the favorite-choice dialog and keeps this activity. "00" and
				// "11" open the home screen with an activePage extra and finish. Any other code is
				// an unexpected server answer.
				if (errCode.equals("10")) {
					showFavoriteChoiceDialog(username);
				} else if (errCode.equals("00") || errCode.equals("11")) {
					Intent intent = new Intent(LoginActivity.this,
							HomeScreenActivity.class);
					intent.putExtra("activePage",
							HomeScreenActivity.class.getName());
					startActivity(intent);
					finish();
				} else {
					CommonUtils.alertServiceUnavailable(LoginActivity.this);
				}
			} else {
				CommonUtils.alertServiceUnavailable(LoginActivity.this);
			}
		}
	}

	/**
	 * The Class GuestLoginTask.
	 */
	private class GuestLoginTask extends ProgressAsyncTask<Void, Void, String> {

		/** The err code. */
		String errorCode = "";

		/**
		 * Instantiates a new guest login task.
		 * 
		 * @param context
		 *            the context
		 */
		public GuestLoginTask(Context context) {
			super(context);
		}

		/** {@inheritDoc} */
		// For without login
		@Override
		protected String doInBackground(Void... arg0) {

			try {
				// Reads the GCM registration id before the guest request, the same as the
				// registration path does.
				AppProfile.TOKEN = GCMRegistrar.getRegistrationId(_context);

				// get xml login
				String xmlFile = XMLPost.post(Config.URL_ROOT
						+ Constants.URL_WITHOUT_LOGIN, XMLRequest.guestLogin());
				GenericHandler handler = new GenericHandler();
				DataParser.parse(handler, xmlFile);

				logger.info(handler.getErrorCode() + ","
						+ handler.getErrorCode().equals("00"));

				errorCode = handler.getErrorCode();

				// Codes "00" and "21" both count as guest success; onPostExecute checks the same
				// pair.
				if (errorCode.equals("00") || errorCode.equals("21")) {
					logger.info("Home Page");
					// Set before the isFinishing check, so the static login id becomes "Guest"
					// even if saving and the deal fetch are skipped.
					AppProfile.LOGINID = "Guest";
					// save guest login id, save deal for guest
					if (!isFinishing()) {
						AppProfileRepository appProfileRepository = new AppProfileRepository(
								LoginActivity.this);
						appProfileRepository.saveLoginID();
						XMLRequest.fetchNewDeals(LoginActivity.this);
					}

				}

				// As in the other tasks, "00" means only that no exception was thrown, and
				// errorCode carries the server's verdict.
				return "00";

			} catch (Exception e) {
				logger.error("Login Failed", e);
				return "01";
			}
		}

		/** {@inheritDoc} */
		// on post execute, get result for login as guest
		@Override
		protected void onPostExecute(String result) {
			// Dismissed before the isFinishing check, so no progress dialog is left open.
			dismissProgressDialog();

			if (isFinishing()) {
				return;
			}

			if (result.equals("00")) {
				if (errorCode.equals("00") || errorCode.equals("21")) {

					FlurryAgent.onStartSession(_context, Config.FLURRY_API);
					FlurryAgent.onEvent("No Login");
					FlurryAgent.onEndSession(_context);

					// This activity is not finished, so Back from the home screen can return here.
					DirectUtils.directActivity(LoginActivity.this,
							HomeScreenActivity.class, null);

				} else {
					// The request completed, but the server code was neither "00" nor "21".
					CommonUtils.alertServiceUnavailable(LoginActivity.this);
				}
			} else {
				CommonUtils.alertServiceUnavailable(LoginActivity.this);
			}

		}
	}

}
