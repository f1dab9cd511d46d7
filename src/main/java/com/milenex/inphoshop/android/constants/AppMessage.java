/*
 * Holds the fixed user-facing texts for alerts across the app, mostly paired as a _TITLE and a
 * _MSG for the same case. Every field is public static final with a literal value, so each is a
 * compile-time constant read without creating an instance.
 */
package com.milenex.inphoshop.android.constants;

public class AppMessage {
	/**
	 * Login texts: the failure title and body, plus the notice about guest-owned local favorites
	 * found on the device.
	 */
	public static final String LOGIN_AUTH_FAILED = "Invalid Username or Password.";
	public static final String LOGIN_AUTH_TITLE = "Login Failed";
	public static final String LOGIN_FAV_OPTION_MSG = "There are Local Favorites stored in this device that belongs to the guest account.";
	/**
	 * Sign-up outcomes: success, and a taken username, which matches in meaning the server code
	 * SIGNUP_USERNAME_ALREADY_USED.
	 */
	public static final String SIGNUP_SUCCESS_MSG = "Thank you for your registration to Happy Hours. If you have any feedback, please email to support@shop.example.";
	public static final String SIGNUP_SUCCESS_TITLE = "Sign Up Success";
	public static final String SIGNUP_USER_TAKEN_MSG = "Someone has already registered that username. Please try another one.";
	public static final String SIGNUP_USER_TAKEN_TITLE = "Username Taken";
	public static final String LOGOUT_SUCCESS_MSG = "Logout Success";
	public static final String LOGOUT_FAILED_TITLE = "Logout Failed";
	/**
	 * Form validation errors for mismatched or missing credentials and for a missing review
	 * subject.
	 */
	public static final String SIGNUP_MATCH_PASS_ERR = "Passwords Do Not Match";
	public static final String USER_REQ_ERR = "Username Required";
	public static final String PASS_REQ_ERR = "Password Required";
	public static final String REVIEW_SUBJECT_REQ = "Subject Required";
	public static final String COUPON_REDEEM_TITLE = "Happy Hours";
	/**
	 * Asks for confirmation before a coupon is used, since it should be used only at the store.
	 */
	public static final String COUPON_REDEEM_CONFIRM = "Please use this coupon only when you ready to redeem. Are you at the store now?";
	/**
	 * Coupon limit notice; its title differs from COUPON_REDEEM_TITLE.
	 */
	public static final String COUPON_ALREADY_TITLE = "Coupon Redeem";
	public static final String COUPON_ALREADY_MSG = "Sorry, this coupon has reached its redemption limit and cannot be redeemed anymore.";
	/**
	 * Rating results: success and already rated, followed by a prompt for when no rating has been
	 * chosen.
	 */
	public static final String RATE_SUCCESS_TITLE = "Rate Success";
	public static final String RATE_SUCCESS_MSG = "Thank you, you have rated this pub successfully.";
	public static final String RATE_ALREADY_TITLE = "Rated Before";
	public static final String RATE_ALREADY_MSG = "You have already rated this pub before.";
	public static final String RESET_ACCOUNT_MSG = "Accounts Have Been Reset";
	/**
	 * Favorite outcomes; FAV_ADD_ERR_MSG covers an item that is already saved.
	 */
	public static final String FAV_ADD_SUCCESS_MSG = "Added to Favorite";
	public static final String REVIEW_ADD_SUCCESS_MSG = "Review Added";
	public static final String FAV_ADD_ERR_MSG = "Already in Favorite";
	public static final String FAV_REMOVE_TITLE = "Remove Favorite";
	public static final String FAV_REMOVE_CONFIRM = "Are you sure you want to delete this item from Favorites?";
	public static final String RATE_REQUIRED_TITLE = "Rating Required";
	public static final String RATE_REQUIRED_MSG = "Please touch a beer cup, then click the Rate button to rate.";
	public static final String PUB_CALL_MSG = "Do you want to call this pub?";
	public static final String CONTACT_ADD_MSG = "Contact added to Phonebook";
	/**
	 * Connectivity notices: FIRST_NOCONN_MSG for a first run without a connection, the
	 * NO_INTERNETCONN pair for the general case, and NOCONN_MSG noting that stored info stays
	 * reachable.
	 */
	public static final String FIRST_NOCONN_MSG = "Please connect to the Internet through WIFI or cellular network. This App requires Internet connection for the first time.";
	public static final String NO_INTERNETCONN_TITLE = "No Internet Connection";
	public static final String NO_INTERNETCONN_MSG = "Please connect to the Internet through WIFI or cellular network.";
	public static final String NOCONN_MSG = "Some functions will not work without Internet connection although you can still access historical info.";
	/**
	 * GPS prompt with its two option labels, enable or do nothing, plus the no-signal pair.
	 */
	public static final String GPS_DISABLED_MESSAGE = "Your GPS is disabled. Would you like to enable it?";
	public static final String GPS_FAILED_TITLE = "No GPS Signal";
	public static final String GPS_FAILED_MESSAGE = "Your current location is unavailable.";
	public static final String GPS_ENABLE_OPTION = "Enable GPS";
	public static final String GPS_DISABLE_OPTION = "Do nothing";
	/**
	 * Exit confirmation, then the notice for a service under maintenance.
	 */
	public static final String LEAVE_APP_MSG = "You are about to leave Happy Hours. Confirm?";
	public static final String SERV_UNAVAILABLE_TITLE = "Service unavailable";
	public static final String SERV_UNAVAILABLE_MSG = "Service is currently under maintenance. Please try again later.";
}
