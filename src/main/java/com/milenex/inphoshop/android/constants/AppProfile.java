/*
 * Holds process-wide mutable profile values for the app, device, user session and push
 * notifications as public static fields. Each starts empty, false or zero and keeps whatever was
 * last assigned, shared by every reader in the process.
 */
package com.milenex.inphoshop.android.constants;

public class AppProfile {

	public static String APPDID = "";
	public static String APPVERSION = "";
	public static String OSVERSION = "";
	public static String FETCHTIME = "";
	public static boolean NOTIFICATION = false;
	public static String NOTIFMSG = "";
	public static String NOTIFID = "";
	public static String NOTIFWEBSITE = "";
	public static String APP_NAME = "";
	public static String DEVICEID = "";
	public static String USERAGENT = "";
	public static String TOKEN = "";
	public static boolean RE_REGISTER = false;
	public static String LOGINID = "";
	public static String MSISDN = "";
	public static String IMSI = "";
	public static int AGE_VERIFY = 0;
	public static String DEBUG_MODE = "";

}
