package com.milenex.inphoshop.android.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.milenex.inphoshop.android.constants.AppProfile;

public class DeviceInfo {
	/**
	 * Fills AppProfile fields in order. Any exception stops the sequence and is swallowed, leaving
	 * the remaining fields unchanged.
	 */
	public static void load(Context context)
	{
		try{
			// The WebView is created only to read the default user agent. WebView must be created
			// on the UI thread.
			WebView m_webview = new WebView(context);	
			//---get user agent from webview			        
			AppProfile.USERAGENT = m_webview.getSettings().getUserAgentString();
			
			//---get device's IMEI
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The ANDROID_ID fallback runs only above API 8. On older devices without an IMEI,
			// DEVICEID keeps its previous value.
			if ((tm.getDeviceId()!=null))
			{
				AppProfile.DEVICEID = tm.getDeviceId();
			}else if(Build.VERSION.SDK_INT > 8){
				//fall back to ANDROID_ID when no IMEI is available
				AppProfile.DEVICEID = Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
			}
			
			//---get device's IMSI
			AppProfile.IMSI = tm.getSubscriberId();
			
			//---get App's Version
			AppProfile.APPVERSION = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName;
			
			//---get OS's Version
			AppProfile.OSVERSION = "Android OS " + Build.VERSION.RELEASE;
 	
		}catch(Exception ex){
			
		}
	}
}
