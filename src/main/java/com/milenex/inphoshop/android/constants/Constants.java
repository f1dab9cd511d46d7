/*
 * Collects the app's shared literals: server endpoint paths, local database table names, GPS and
 * Wi-Fi limits, the database version, app type names, server response codes, connection error
 * texts and HTML templates for showing an image. The URL paths are non-final statics that can be
 * reassigned, while the table names, codes and templates are final compile-time constants. Nothing
 * is computed here except the product that forms MINTIME_GETGPS.
 */
package com.milenex.inphoshop.android.constants;

public class Constants {

	/**
	 * Each endpoint path starts with a slash and carries no host, so it is a relative path;
	 * URL_WITHOUT_LOGIN holds the same value as URL_SIGNUP.
	 */
	public static String URL_SIGNUP = "/signUp";
	public static String URL_LOGIN = "/authLogin";
	public static String URL_WITHOUT_LOGIN = "/signUp";
	public static String URL_TOKEN = "/token";
	public static String URL_UNREGISTER_TOKEN = "/unregisterToken";
	public static String URL_ERROR_ON_GCM = "/errorOnGCM";
	public static String URL_HOME = "/newDeal";
	public static String URL_ADS = "/newAds";
	public static String URL_DETAIL_DEAL = "/dealDetail";
	public static String URL_ADD_REVIEW = "/addReview";
	public static String URL_ADD_RATE = "/addRate";
	public static String URL_ALL_DEAL = "/allDeal";
	public static String URL_NEARBY_DEAL = "/nearbyDeal";
	// Loyalty/////////////////////////////
	public static final String URL_LOYALTY_INFO = "/loyalty_info";
	public static final String URL_SEND_LOYALTY = "/send_loyalty";
	public static String URL_LOGOUT = "/userLogout";
	public static String URL_ADD_FAVORITE = "/addFav";
	public static String URL_REMOVE_FAVORITE = "/removeFav";
	public static String URL_REDEEM_COUPON = "/couponRedeem";
	public static String URL_FAVORITE_LIST = "/getFav";
	public static String URL_REVIEW_LIST = "/reviewList";
	public static String URL_USER_FAV = "/updateFav";
	public static String URL_GET_PICTURE = "/getPicture";
	/**
	 * Ends with an open query parameter, so an id appended directly to it completes the request
	 * path.
	 */
	public static String URL_GET_ADS_IMG = "/displayAds?extid=";
	public static String URL_GET_BANNER_IMAGE = "/get_banner_image";
	public static String URL_SERVER_INFORMATION = "/getServerInformation";
	public static String URL_FEEDBACK = "/feedback";
	public static String URL_GET_TAP_IMG = "/get_tap_image";
	public static String URL_CHANGE_PASSWORD = "/changePassword";
	public static String URL_MALL_INFO = "/mallInfo";
	public static String URL_ALL_MERCHANTS = "/allMerchants";
	public static String URL_FLOOR_PLAN = "/floorInfo";
	public static String URL_OUTLET_DETAIL = "/outletDetail";
	public static String URL_MERCHANT_PICTURE = "/getMerchantPicture";
	public static String URL_LOCATION_FEATURE = "/deviceInfo";

	/**
	 * Local table names; all in this block carry a _v1 suffix except fetchtime_log and category.
	 */
	public static final String FETCHTIME_LOG_TABLE = "fetchtime_log";
	public static final String APPCONFIG_TABLE = "appconfiguration_v1";
	public static final String DEAL_TABLE = "deal_v1";
	public static final String ALLDEALS_TABLE = "alldeals_v1";
	public static final String ADS_TABLE = "ads_v1";
	public static final String ADS_IMG_TABLE = "ads_img_v1";
	public static final String NEWDEALS_TABLE = "newdeals_v1";
	public static final String CATEGORY_TABLE = "category";
	public static final String FAVORITE_TABLE = "favorites_v1";
	public static final String OUTLET_TABLE = "outlet_v1";
	public static final String OUTLET_MSG_TABLE = "outlet_msg_v1";
	public static final String DEAL_OUTLET_TABLE = "deal_outlet_v1";
	public static final String APP_INFO_TABLE = "app_info_v1";
	public static final String DEAL_ACCESS = "dealaccess_v1";
	public static final String CATEGORY_DEAL_MERCHANT = "category_deal_merchant_v1";
	public static final String FULL_ADS_TABLE = "fullads_v1";

	public static final int MINRADIUS_GETGPS = 1000;
	/**
	 * 1000 * 60 * 60 is int arithmetic giving 3600000, which fits an int before widening to long;
	 * as milliseconds that is one hour.
	 */
	public static final long MINTIME_GETGPS = 1000 * 60 * 60;
	/**
	 * 30000 and 60000 are 30 and 60 seconds when read as milliseconds.
	 */
	public static final long TIMEOUT_GETGPS = 30000;
	public static final long TIMEOUT_GETWIFI = 60000;

	/**
	 * A plain integer, independent of the _v1 suffixes in the table names above.
	 */
	public static final int DATABASE_VERSION = 6;
	/**
	 * The first value equals the default of Config.APP_TYPE, so the two compare equal with equals.
	 */
	public static final String APP_TYPE_HAPPYHOURS = "HappyHours";
	public static final String APP_TYPE_INPHOMALL = "InphoMall";
	public static final String APP_TYPE_INPHODEAL = "InphoDeal";

	/**
	 * Result codes are strings, so comparisons must use text equality: "00" differs from "0".
	 * Leading digits group them: 1x login, 2x sign-up, 3x favorites, 5x coupons, 6x rating and 14x
	 * loyalty, with 42 for the deal list.
	 */
	public static final String SUCCESS = "00";
	public static final String INVALID = "01";

	public static final String LOGIN_SUCCESS_WITH_GUEST = "10";
	public static final String LOGIN_USER_ALREADY_LOGIN = "11";
	public static final String LOGIN_FAILURE = "12";
	public static final String LOGIN_SESSION_NOT_EXIST = "13";

	/**
	 * Declared with 22 before 21; the order has no effect on the values.
	 */
	public static final String SIGNUP_USERNAME_ALREADY_USED = "22";
	public static final String SIGNUP_USER_ALREADY_LOGIN = "21";

	public static final String FAV_ALREADY_ADDED = "31";
	public static final String COUPON_ALREADY_REDEEMED = "51";
	public static final String COUPON_REDEEM_LIMIT = "52";
	public static final String COUPON_REDEEM_EXPIRED = "53";
	public static final String RATE_ALREADY_ADDED = "60";
	public static final String LOYALTY_CARD_NOT_EXIST = "140";

	public static final String CUSTOMER_HAVE_APPLIED_BEFORE = "141";

	public static final String LOYALTY_CARD_ID_ALREADY_USED = "142";
	public static final String DATE_OF_BIRTH_NOT_MATCH = "143";
	public static final String WRONG_EMAIL_FORMAT = "144";

	/**
	 * Means the full deal list has no update.
	 */
	public static final String ALL_DEAL_NO_UPDATE = "42";

	/**
	 * Fallback title and body for a failed connection.
	 */
	public static final String INTERNET_EXCEPTION_CONTENT = "Unable to connect to the Internet, please recheck your Internet connection and retry";
	public static final String INTERNET_EXCEPTION_TITLE = "Internet connection problem";

	/**
	 * Two %s slots in order: the link target, then the image source.
	 */
	public static final String HTML_IMATE_URL_FORMAT = "<html><head><style>&ast; &lcub;  padding: 0&semi;  margin: 0&semi;&rcub;.fit &lcub;  max-width: 100%&semi;  max-height: 100%&semi;&rcub;.center &lcub;  display: block&semi;  margin: auto&semi;&rcub;</style><script src=\"http:////code.jquery.com//jquery-latest.js\"></script><script type=\"text/javascript\" language=\"JavaScript\">function set_body_height() &lcub;  var wh = &dollar;(window).height()&semi;  &dollar;(&apos;body&apos;).height(wh); //// body height = window height&rcub;&dollar;(document).ready(function() &lcub;  set_body_height()&semi;  &dollar;(window).bind(&apos;resize&apos;, function() { set_body_height()&semi; })&semi;&rcub;);</script></head><body><a href=\"%s\"><img id=\"the_pic\" class=\"center fit\" src=\"%s\" ></a></body></html>";
	/**
	 * Four %s slots in order: the image max-width, max-height, link target and image source; the
	 * page also turns off caching through meta tags.
	 */
	public static final String HTML_TEST = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><style>* {padding: 0;margin: 0;}.fit {max-width: %s;max-height: %s;}.center {display: block;margin: auto;}</style><script src=\"http://code.jquery.com/jquery-latest.js\"></script><script type=\"text/javascript\" language=\"JavaScript\">function set_body_height() {var wh = $(window).height();$('body').height(wh);}$(document).ready(function() {set_body_height();$(window).bind('resize', function() { set_body_height(); });});</script><head><meta name=\"viewport\" content=\"width=device-width\"><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta http-equiv=\"Cache-Control\" content=\"no-cache, no-store, must-revalidate\" /><meta http-equiv=\"Pragma\" content=\"no-cache\" /><meta http-equiv=\"Expires\" content=\"0\" /></head><body ><p align=\"center\"><a href=\"%s\"><img id=\"the_pic\" class=\"center fit\"  src=\"%s\"></a></p></body></html>";
	/**
	 * Four %s slots in order: link target, image source, width and height; the body margin is
	 * zero, so the image sits at the edge.
	 */
	public static final String HTML_IMAGE_URL_FORMAT = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>BannerContentViewer</title></head><body style=\"margin: 0px;\"><a href=\"%s\"><img src=\"%s\" width=\"%s\" height=\"%s\" /></a></body></html>";

	/**
	 * Mall feature names for tables and entities; only the mall, floor and floor unit names carry
	 * _v1.
	 */
	public static final String MALL_TABLE = "mall_v1";
	public static final String FLOOR_TABLE = "floor_v1";
	public static final String MERCHANT = "merchant";
	public static final String POINT_TABLE = "point";
	public static final String FLOOR_UNIT_TABLE = "floor_unit_v1";
	public static final String FEEDBACK = "feedback";
	public static final String LOYALTY_TABLE = "loyalty";
	public static final String MERCHANT_IMAGE_GALLERY = "Merchant_Image_Gallery";
	public static final String ENTITY_MERCHANTS = "merchants";
	public static final String ENTITY_FLOORPLAN = "floorplan";
	public static final String DEVICELOG = "getDeviceLog";

	public static final String GUEST = "Guest";

}
