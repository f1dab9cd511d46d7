package com.milenex.inphoshop.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.milenex.inphoshop.android.activity.view.LoginActivity;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.storage.AppProfileRepository;

/**
 * Ends the session after a logout: the stored login is cleared, so the next start shows
 * LoginActivity, and the open screens are closed before the login screen opens.
 */
public class ClosingPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppProfile.LOGINID = "";
		new AppProfileRepository(this).saveLoginID();

		sendBroadcast(new Intent(getString(R.string.receiverCloseAct)));
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
