/*
 * Gathers runtime settings, such as country, server root, storage paths and third-party keys, as
 * public static fields. Most start empty and can be assigned at runtime, and a few have fixed
 * defaults.
 */
package com.milenex.inphoshop.android.constants;

public class Config {
	public static String COUNTRY = "";
	public static String COUNTRY_CODE = "";
	public static String DATABASE = "";
	public static String URL_ROOT = "";
	public static String PATH_DOWNLOADZIP = "";
	public static String PATH_UNZIPPED = "";
	public static String PATH_LOGFILE = "";
	public static String FLURRY_API = "";
	public static String GCM_PROJECT_ID = "";
	public static String FACEBOOK_API_KEY = "";
	public static String FACEBOOK_PAGE = "";
	public static String TWITTER_CONSUMER_KEY = "";
	public static String TWITTER_CONSUMER_SECRET = "";
	public static String TWITTER_ACCESS_TOKEN = "";
	public static String TWITTER_ACCESS_SECRET = "";
	public static String APP_LISTING_URL = "";
	public static boolean LOCATION_TRACKER_ENABLE = true;
	/**
	 * Read as milliseconds, 300000 is five minutes, 6000 below is six seconds and 60000 is one
	 * minute.
	 */
	public static long LOCATION_TRACKER_INTERVAL = 300000;
	public static long COVER_PAGE_DISMISS_INTERVAL = 6000;
	public static long FULL_PAGE_MAX = 60000;
	public static String FACEBOOK_NOT_AUTHORIZED_TAG = "not authorized";
	public static String MALL_ID = "";
	public static String LogFileName = "log.txt";
	/**
	 * Equal to Constants.APP_TYPE_HAPPYHOURS.
	 */
	public static String APP_TYPE = "HappyHours";
	public static String GCMPreference = "gcmPreference";

}
