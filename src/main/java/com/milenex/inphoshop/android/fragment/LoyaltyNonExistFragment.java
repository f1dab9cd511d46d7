/*
 * The fragment inflates the card form and wires two buttons. One opens a DatePickerFragment in the
 * child fragment manager, and its onDate listener writes the picked day into the date field. The
 * other runs submit, which stops at the first failing check with an alert. Once all checks pass,
 * submit starts ApplyLoyaltyTask on the thread pool. The task shows a progress dialog, posts the
 * application as XML, parses the answer into a GenericHandler, and picks the closing message from
 * it. The same onDate listener is handed to a new picker and to one restored after the screen is
 * recreated.
 */
package com.milenex.inphoshop.android.fragment;

import java.text.MessageFormat;
import java.util.Calendar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Loyalty;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.GenericHandler;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.DateTime;
import com.milenex.inphoshop.android.utils.StringHelpers;
import com.milenex.inphoshop.android.widget.DatePickerFragment;

/**
 * Applies for a new loyalty card with the full name, phone, birthday and e-mail, each checked
 * in that order before the application is sent.
 */
public class LoyaltyNonExistFragment extends Fragment {
	/**
	 * These are set in onCreateView; submit and onDate read them, so both rely on the view having
	 * been created first.
	 */
	private EditText editTextName, editTextPhone, editTextDate, editTextEmail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_loyalty_non_exist, container, false);
		editTextName = (EditText) rootView.findViewById(R.id.textviewFullName);
		editTextPhone = (EditText) rootView.findViewById(R.id.textviewPhoneNumber);
		editTextDate = (EditText) rootView.findViewById(R.id.BirthdayTextNonExist);
		editTextEmail = (EditText) rootView.findViewById(R.id.textviewEmail);

		rootView.findViewById(R.id.setDateNonExist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});
		rootView.findViewById(R.id.submit1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// A date picker that was showing before the screen was recreated gets the call back again.
		DatePickerFragment shownDate = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("Date Picker");
		// setCallBack keeps the listener in a plain field, which is not carried over when the
		// fragment is rebuilt, so a restored picker needs it set again here, or its picked date
		// would be lost.
		if (shownDate != null) shownDate.setCallBack(onDate);
		return rootView;
	}

	private void submit() {
		// Trimming makes a field of only spaces count as empty for the checks below.
		String name = String.valueOf(editTextName.getText()).trim();
		String phone = String.valueOf(editTextPhone.getText()).trim();
		String date = String.valueOf(editTextDate.getText()).trim();
		String email = String.valueOf(editTextEmail.getText()).trim();
		// Only the first failing check shows an alert per tap: with name and phone both blank,
		// only the name message appears.
		if (name.equals("")) {
			showAlert(getString(R.string.name_must_be_filled));
		} else if (phone.equals("")) {
			showAlert(getString(R.string.phone_number_must_be_filled));
		} else if (date.equals("")) {
			showAlert(getString(R.string.date_must_be_filled));
		} else if (!DateTime.dateFormatCheck(date)) {
			showAlert(getString(R.string.wrong_date_format));
		} else if (email.equals("")) {
			showAlert(getString(R.string.email_must_be_filled));
		} else if (!StringHelpers.isValidEmail(email)) {
			showAlert(getString(R.string.email_format_not_valid));
		} else {
			// The card id is null because the card does not exist yet; the server's answer to this
			// request is what the task shows.
			AsynctaskUtils.executeAsyncTaskParallel(new ApplyLoyaltyTask(),
					new Loyalty(null, name, phone, date, email));
		}
	}

	private void showAlert(String message) {
		// The Ok button has no listener, so it only closes the alert.
		new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message).setNeutralButton("Ok", null).show();
	}

	private void showDatePicker() {
		Calendar calendar = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("year", calendar.get(Calendar.YEAR));
		// Calendar.MONTH counts from zero, as DatePickerDialog's month does, so the picker opens
		// on today without any shift.
		args.putInt("month", calendar.get(Calendar.MONTH));
		args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
		DatePickerFragment date = new DatePickerFragment();
		date.setArguments(args);
		date.setCallBack(onDate);
		// The tag must match the one onCreateView looks up to find a restored picker.
		date.show(getChildFragmentManager(), "Date Picker");
	}

	private final DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear counts from zero, hence the +1: picking 17 August 1985 arrives as (1985,
			// 7, 17) and gives "17/8/1985", which dateFormatCheck accepts. Passing strings keeps
			// MessageFormat from grouping the year as a number, as in "1,985".
			editTextDate.setText(MessageFormat.format("{0}/{1}/{2}", String.valueOf(dayOfMonth),
					String.valueOf(monthOfYear + 1), String.valueOf(year)));
		}
	};

	/** Sends the application; the server's code and text decide the message shown. */
	private class ApplyLoyaltyTask extends AsyncTask<Loyalty, Void, GenericHandler> {
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			// The progress dialog opens on the main thread before the background work starts, and
			// onPostExecute closes it.
			progress = ProgressDialog.show(getActivity(), null,
					getString(R.string.registration_in_progress));
		}

		@Override
		protected GenericHandler doInBackground(Loyalty... loyalty) {
			try {
				// This runs off the main thread; any failure, whether sending or parsing, returns
				// null, which onPostExecute turns into the service-unavailable alert.
				String xmlFile = XMLPost.post(Config.URL_ROOT + Constants.URL_SEND_LOYALTY,
						XMLRequest.applyLoyalty(loyalty[0]));
				GenericHandler handler = new GenericHandler();
				DataParser.parse(handler, xmlFile);
				return handler;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(GenericHandler handler) {
			// Without a live activity there is nothing to show dialogs on, so the result is
			// dropped.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			progress.dismiss();
			if (handler == null) {
				CommonUtils.alertServiceUnavailable(getActivity());
			} else if (handler.getErrorCode().equals("00")) {
				showAlert(getString(R.string.success_message_apply_member));
			} else if (handler.getErrorDesc() != null) {
				showAlert(handler.getErrorDesc());
			} else {
				CommonUtils.alertServiceUnavailable(getActivity());
			}
		}
	}
}
