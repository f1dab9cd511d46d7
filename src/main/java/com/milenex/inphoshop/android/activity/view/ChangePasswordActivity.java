/*
 * Lets a user change their password. The send button hides the keyboard and checks the three
 * fields in order. If all pass, and a connection check succeeds, it starts a background task. That
 * task posts an XML request with the current and new passwords, parses the reply into a
 * ChangePassHandler and logs an analytics event. When it finishes, the progress dialog is closed
 * and a dialog shows success, the server's error text or a service-unavailable message.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.parser.ChangePassHandler;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;

public final class ChangePasswordActivity extends BaseScreenActivity {

	private Button btnSend;
	private EditText etCurrentPass, etConfirmPass, etNewPass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.change_password);
		// Views must be looked up before listeners are attached, since the listener setup uses
		// btnSend.
		InitializationData();
		InitializationListener();
	}

	private final void InitializationData() {

		btnSend = (Button) findViewById(R.id.btn_change_pass_send);
		etCurrentPass = (EditText) findViewById(R.id.et_change_pass_current);
		etConfirmPass = (EditText) findViewById(R.id.et_change_pass_confirm);
		etNewPass = (EditText) findViewById(R.id.et_change_pass_new);

	}

	private final void InitializationListener() {
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard(etCurrentPass);
				hideSoftKeyboard(etConfirmPass);
				hideSoftKeyboard(etNewPass);
				// Checks run in order and only the first failure is shown. Input is trimmed, so
				// whitespace-only counts as empty and " abc " matches "abc".
				if (etCurrentPass.getText().toString().trim().equals("")) {
					ShowDialog("Current password required");
				} else if (etNewPass.getText().toString().trim().equals("")) {
					ShowDialog("New password required");
				} else if (etConfirmPass.getText().toString().trim().equals("")) {
					ShowDialog("Confirm password required");
				} else if (!etNewPass.getText().toString().trim()
						.equals(etConfirmPass.getText().toString().trim())) {
					ShowDialog("Confirm And New Password Do Not Match");
				} else {
					// The task starts only when the connection check returns true.
					if (InternetConnection.checkInternetConnectionOn(
							ChangePasswordActivity.this, 0)) {
						// The task is run in parallel rather than queued behind other AsyncTasks.
						AsynctaskUtils.executeAsyncTaskParallel(
								new SendChangePassword(ChangePasswordActivity.this), new Void[0]);

					}
				}
			}
		});
	}

	/**
	 * Same approach as elsewhere: the hide request for the field's window runs on a new thread.
	 */
	public void hideSoftKeyboard(final EditText edit) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0); // Hide the soft keyboard
			}
		});
		thread.start();
	}

	/**
	 * Shows a message with an alert icon and a single Ok button that just dismisses it.
	 */
	private final void ShowDialog(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});

		alert.create();
		alert.show();
	}

	class SendChangePassword extends ProgressAsyncTask<Void, Void, String> {
		/**
		 * Set in doInBackground and read in onPostExecute; it is assigned only when the post
		 * succeeds, which is the "00" case.
		 */
		ChangePassHandler handler;
		
		public SendChangePassword(Context context) {
			super(context);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String status = "00";
			try {

				// The request XML is built from the trimmed current and new passwords; the confirm
				// field is used only in validation.
				String xml = XMLPost.post(
						Config.URL_ROOT
								+ Constants.URL_CHANGE_PASSWORD,
						XMLRequest.ChangePassword(etCurrentPass.getText()
								.toString().trim(), etNewPass.getText()
								.toString().trim()));

				handler = new ChangePassHandler();
				DataParser.parse(handler, xml);
				// Runs on its own thread once parsing succeeds, so the event is logged whatever
				// the server replied.
				new Thread(new Runnable() {

					@Override
					public void run() {
						logger.debug("Change Password submitted...");
						FlurryAgent.onStartSession(
								ChangePasswordActivity.this,
								Config.FLURRY_API);
						FlurryAgent.onEvent("Password Changed");
						FlurryAgent.onEndSession(ChangePasswordActivity.this);
					}
				}).start();

			} catch (Exception e) {

				logger.error("ChangePasswordActivity.java", e);

				// Any failure in posting or parsing ends up as "01", and onPostExecute shows the
				// service-unavailable message for it.
				status = "01";
			}
			return status;
		}

		@Override
		protected void onPostExecute(String success) {
			dismissProgressDialog();
			// UI is skipped if the activity is finishing, so no dialog is attached to a closing
			// window.
			if (!ChangePasswordActivity.this.isFinishing()) {
				if (success.equals("00")) {

					// A dialog appears only when the reply carries a non-empty error code. A
					// description of "success", in any case, gives the fixed success text; any
					// other description is shown as is. A null or empty code shows nothing.
					if (handler.getChangePassword().getErrorCd() != null
							&& !handler.getChangePassword().getErrorCd()
									.equals("")) {

						if (handler.getChangePassword().getErrorDesc()
								.equalsIgnoreCase("success")) {
							ShowDialog("Change Password Success");
						} else {

							ShowDialog(handler.getChangePassword()
									.getErrorDesc());
						}

					}
				} else {

					ShowDialog(getResources().getString(
							R.string.service_unavail_msg));
				}

			}
		}
	}

}
