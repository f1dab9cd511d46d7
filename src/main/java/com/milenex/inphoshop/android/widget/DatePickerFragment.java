package com.milenex.inphoshop.android.widget;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A date picker dialog that opens on the arguments' year, month and day and hands the picked
 * date to the call back.
 */
public class DatePickerFragment extends DialogFragment {

	private OnDateSetListener onDateSet;

	public void setCallBack(OnDateSetListener onDateSet) {
		this.onDateSet = onDateSet;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new DatePickerDialog(getActivity(), onDateSet, args.getInt("year"),
				args.getInt("month"), args.getInt("day"));
	}
}
