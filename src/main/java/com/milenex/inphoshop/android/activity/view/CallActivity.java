package com.milenex.inphoshop.android.activity.view;

import android.os.Bundle;
import android.view.View;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.dialog.ListCallingDialog;

/**
 * Calls one of the cached outlets: the call button lists them (ListCallingDialog) and a tap
 * dials the chosen one.
 */
public class CallActivity extends BaseScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.call);
		findViewById(R.id.btnDealCall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ListCallingDialog(CallActivity.this).show();
			}
		});
	}
}
