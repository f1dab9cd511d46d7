/*
 * Holds a process-wide screen-on flag, true until setScreenOn changes it; LocationTracker starts
 * no location check while it is false.
 */
package com.milenex.inphoshop.android.utils;

public class ScreenOnOffUtils
{
	private static ScreenOnOffUtils instance = new ScreenOnOffUtils();

	private boolean isScreenOn = true;

	public static ScreenOnOffUtils getInstance()
	{
		return instance;
	}

	public boolean isScreenOn()
	{
		return isScreenOn;
	}

	public void setScreenOn(boolean isScreenOn)
	{
		this.isScreenOn = isScreenOn;
	}
}
