/*
 * Provides the screen for linking an existing loyalty card: the user enters a card ID and picks a
 * birthday, and the form checks both before sending them to the server in a background task. A
 * successful reply saves the card ID locally, flags that loyalty data has changed, and then
 * refreshes the stored details from a second request. The picked date lives in three int fields
 * that showDatePicker reads back and the date listener writes, and the task reports the outcome
 * through showAlert or a generic "service unavailable" alert.
 */
package com.milenex.inphoshop.android.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.HomeScreenActivity;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.Loyalty;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.GenericHandler;
import com.milenex.inphoshop.android.parser.LoyaltyDetailHandler;
import com.milenex.inphoshop.android.storage.LoyaltyRepository;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.DateTime;
import com.milenex.inphoshop.android.utils.PreferenceManager;
import com.milenex.inphoshop.android.widget.DatePickerFragment;

import java.text.MessageFormat;
import java.util.Calendar;

public class LoyaltyExistFragment extends Fragment {
	private EditText editTextLoyaltyID, textViewDateExist;
	private ImageView setDateButtonExist;
	private Button submitExist;
	/**
	 * Month is zero-based, as the date picker reports it. A year of 0 means no date has been
	 * picked yet.
	 */
	private int yearsExist, monthsExist, daysExist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_loyalty_exist,
				container, false);

		initView(rootView);
		initOnClickListener();
		// A date picker that was showing before the screen was recreated gets the call back again.
		DatePickerFragment shownDate = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("Date Picker");
		if (shownDate != null) shownDate.setCallBack(ondateExist);

		return rootView;
	}

	private void initView(View rootView) {
		submitExist = (Button) rootView.findViewById(R.id.submit);
		textViewDateExist = (EditText) rootView
				.findViewById(R.id.BirthdayTextExist);
		editTextLoyaltyID = (EditText) rootView
				.findViewById(R.id.textviewLoyaltyID);
		setDateButtonExist = (ImageView) rootView.findViewById(R.id.setDateExist);

	}

	private void initOnClickListener() {
		setDateButtonExist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		submitExist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure: empty ID, then empty
				// date, then a date that DateTime.dateFormatCheck rejects. Only a form that passes
				// all three starts the task.
				if (String.valueOf(editTextLoyaltyID.getText()).equals("")) {
					showAlert(
							null,
							getString(R.string.loyalty_id_must_be_filled),
							null);
				} else if (String.valueOf(textViewDateExist.getText()).equals("")) {
					showAlert(null,getString(R.string.date_must_be_filled), null);
				} else if (!DateTime.dateFormatCheck(String
						.valueOf(textViewDateExist.getText()))) {
					showAlert(null,getString(R.string.wrong_date_format), null);
				} else {
					// The task receives the card ID as args[0] and the date text as args[1], and
					// doInBackground relies on that order.
					AsynctaskUtils.executeAsyncTaskParallel(new RegistrationLoyaltyTask(),String.valueOf(editTextLoyaltyID.getText()),
							String.valueOf(textViewDateExist.getText()));
				}
			}
		});
	}

	/*------------------show alert dialog --------------*/
	private void showAlert(String title, String message, final Class<?> destinationClass) {
		new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if(destinationClass!=null){
									startActivity(new Intent(getActivity(),
											destinationClass));
									getActivity().finish();
								}
							}
						}).show();
	}

	/*------------------ show Date picker ----------------*/
	private void showDatePicker() {
		DatePickerFragment date = new DatePickerFragment();
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();

		// Until the user has picked a date, the picker opens on today; after that it reopens on
		// the last picked date.
		if (yearsExist == 0) {
			args.putInt("year", calender.get(Calendar.YEAR));
			args.putInt("month", calender.get(Calendar.MONTH));
			args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
		} else {
			args.putInt("year", yearsExist);
			args.putInt("month", monthsExist);
			args.putInt("day", daysExist);
		}
		date.setArguments(args);

		date.setCallBack(ondateExist);
		// The tag must match the one onCreateView looks up, so the listener can be attached again
		// after the screen is recreated.
		date.show(getChildFragmentManager(),"Date Picker");
	}

	DatePickerDialog.OnDateSetListener ondateExist = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			yearsExist = year;
			monthsExist = monthOfYear;
			daysExist = dayOfMonth;
			// Each number is passed as a String so MessageFormat inserts it without locale
			// grouping. For example, picking 5 March 1990 gives monthOfYear 2, and the text
			// becomes "5/3/1990".
			textViewDateExist.setText(MessageFormat.format("{0}/{1}/{2}", String.valueOf(daysExist),
					String.valueOf((monthsExist + 1)), String.valueOf(yearsExist)));
		}
	};

	/*------------------------call registration loyalty progress------------------------*/
	private class RegistrationLoyaltyTask extends AsyncTask<String, Void, String> {
		/**
		 * errCode starts as "" and changes only after the server reply is parsed, so onPostExecute
		 * falls to the unavailable alert when no reply was parsed.
		 */
		String errCode = "", errDesc;
		/**
		 * The dialog is built when the task object is constructed, so the task must be created
		 * while the fragment is attached to an activity.
		 */
		private ProgressDialog progress = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			progress.setMessage(getString(R.string.registration_in_progress));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIcon(android.R.drawable.ic_dialog_info);
			progress.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// "01" is returned only when an exception escapes the outer try. Once the request and
			// parse finish, the result is "00" whatever code the server sent, and the server's own
			// outcome travels separately in errCode.
			String errorCode = "01";
			try {
				Loyalty l = new Loyalty(args[0], null, null, args[1], null);
				String reqXML = XMLRequest.attachLoyalty(l);

				String xmlFile = XMLPost
						.post(Config.URL_ROOT + "/send_loyalty",
								reqXML);

				GenericHandler timeHandler = new GenericHandler();
				DataParser.parse(timeHandler, xmlFile);
				errCode = timeHandler.getErrorCode();
				errDesc = timeHandler.getErrorDesc();

				// The card ID is saved locally only when the server replies "00" and the activity
				// is not finishing.
				if(errCode.equals("00") && !getActivity().isFinishing()){

					LoyaltyRepository loyaltyRepo = new LoyaltyRepository(
							getActivity());
					loyaltyRepo
							.create(args[0]);

					// loyalty data is changed
					PreferenceManager pref = PreferenceManager.getInstance();
					pref.setPreferenceKeyIsLoyaltyChange(true);

					// Any failure fetching or parsing the card details is swallowed here, so the
					// link still counts as successful and only the refresh of stored details is
					// skipped.
					try {
						reqXML = XMLRequest.loyaltyInfo(l
								.getLoyaltyCardId());
						xmlFile = XMLPost.post(Config.URL_ROOT
										+ "/loyalty_info",
								reqXML);
						LoyaltyDetailHandler loyaltyDetail = new LoyaltyDetailHandler();
						DataParser.parse(loyaltyDetail, xmlFile);

						if (loyaltyDetail.getLoyalty() != null) {
							loyaltyRepo.update(loyaltyDetail.getLoyalty());
						}
					} catch (Exception e) {
					}

				}
				errorCode = "00";
			} catch (Exception e) {
			}
			return errorCode;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is closed first, so it is not left showing if the activity has
			// gone away.
			if (progress.isShowing()) {
				progress.dismiss();
			}
			if (getActivity() != null && !getActivity().isFinishing()) {
				// For example, a server code of "141" with a normal reply gives result "00" and
				// errCode "141", so the server's description is shown. A thrown exception gives
				// result "01" and the unavailable alert.
				if (result.equals("00")) {
					if (errCode.equals("00")) {
						// On success, OK opens HomeScreenActivity and finishes the current
						// activity.
						showAlert(getString(R.string.congrats), getActivity()
								.getString(R.string.success_connect_account)
								+ editTextLoyaltyID.getText(),
								HomeScreenActivity.class);

					} else if (errCode.equals("140") || errCode.equals("141") || errCode.equals("142")
							|| errCode.equals("143")) {
						showAlert("Error", errDesc, null);
					} else {
						CommonUtils.alertServiceUnavailable(getActivity());
					}
				} else {
					CommonUtils.alertServiceUnavailable(getActivity());
				}
			}
		}

	}
}
