/*
 * Plain screen that only sets the no-merchant layout and has no other behaviour.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.Activity;
import android.os.Bundle;

import com.milenex.inphoshop.android.activity.R;

public class NoMerchantActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_merchant);
	}
}
