/*
 * Singleton giving the device's screen size and locale country. Display metrics are fetched once
 * in the static initializer when the class loads, so the application context must already exist
 * then; getInstance also stores the TelephonyManager in a static field on every call.
 */
package com.milenex.inphoshop.android.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.InphoshopApplication;

public class OSInfo
{
	private static TelephonyManager telephonyManager;

	private static final OSInfo instance = new OSInfo();
	private static final Logger logger = LoggerFactory.getLogger(OSInfo.class);
	private static final DisplayMetrics metrics;

	static
	{
		metrics = InphoshopApplication.getContext().getResources().getDisplayMetrics();
	}

	private OSInfo()
	{
	}
	
	public static OSInfo getInstance()
	{
		telephonyManager = (TelephonyManager) InphoshopApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return instance;
	}

	public int getWidth()
	{
		return metrics.widthPixels;
	}

	public int getHeight()
	{
		return metrics.heightPixels;
	}

	// get the user's country from the device locale;
	// this works even when no SIM card is installed

	public String getLocaleCountryID()
	{
		// Returns the country code of the configured locale, which may be an empty string.
		return InphoshopApplication.getContext().getResources().getConfiguration().locale.getCountry();
	}
}
