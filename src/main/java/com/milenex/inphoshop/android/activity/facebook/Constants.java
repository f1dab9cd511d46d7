package com.milenex.inphoshop.android.activity.facebook;

/**
 *	the Constants class contains constant declarations
 *
 */
class Constants {
	
	/**
	 * facebook application parameters.
	 */
	public static final String API_KEY_FACEBOOK = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * Display name kept next to the Facebook app parameters.
	 */
	public static final String API_NAME_FACEBOOK = "Inphoshop";
}
