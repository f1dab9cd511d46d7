/*
 * Screen that shows the no-tabbing deal detail layout through the base class's two-argument
 * onCreate.
 */
package com.milenex.inphoshop.android.activity.view;

import android.os.Bundle;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;

public class NoDetailDealActivity extends BaseScreenActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.no_tabbing_detaildeal);
	}

}
