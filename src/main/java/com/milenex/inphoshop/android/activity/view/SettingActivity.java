/*
 * Settings screen with two buttons that open the change-password and debug-mode screens. onCreate
 * finds both buttons before InitializationData and InitializationListener run, as both use those
 * fields. Each click logs an analytics event on its own thread and starts the target screen with
 * this class's name in the "activePage" extra.
 */
package com.milenex.inphoshop.android.activity.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;

public class SettingActivity extends BaseScreenActivity {

	private Button btnChangePass;
	private Button btnDebugMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.settings);
		
		btnChangePass = (Button)findViewById(R.id.settings_btn_change_pass);
		btnDebugMode = (Button)findViewById(R.id.settings_btn_debug_mode);
	
		InitializationData();
		InitializationListener();
	}

	/**
	 * Hides the change-password button for the "Guest" login or when the stored isFacebook
	 * preference is true; a missing preference counts as false.
	 */
	private final void InitializationData(){

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean flag = false;

		if(prefs.contains("isFacebook")){
			flag = prefs.getBoolean("isFacebook", false);
		}
		   
		if(AppProfile.LOGINID.equals("Guest") || flag){
			btnChangePass.setVisibility(View.GONE);
		
		}
	}
	 
	private final void InitializationListener(){
		
		btnChangePass.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {

				// The Flurry session, event and session end run on a separate thread, so the next
				// screen starts without waiting for them.
				new Thread(new Runnable() {
					public void run() {
									logger.debug("Change Password menu...");
									
									FlurryAgent.onStartSession(SettingActivity.this, Config.FLURRY_API);
									FlurryAgent.onEvent("Change Password menu");
									FlurryAgent.onEndSession(SettingActivity.this);
					}
				}).start();
				
				Intent intent = new Intent(SettingActivity.this, ChangePasswordActivity.class);
				intent.putExtra("activePage", SettingActivity.class.getName());
				startActivity(intent);
			}
		});
		
		btnDebugMode.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
									logger.debug("Debug Mode menu...");
									
									FlurryAgent.onStartSession(SettingActivity.this, Config.FLURRY_API);
									FlurryAgent.onEvent("Debug Mode menu");
									FlurryAgent.onEndSession(SettingActivity.this);
					}
				}).start();
				
				// The debug-mode screen gets the same "activePage" extra as the change-password
				// screen.
				Intent intent = new Intent(SettingActivity.this, DebugModeActivity.class);
				intent.putExtra("activePage", SettingActivity.class.getName());
				startActivity(intent);
			}
		});
	}
}
