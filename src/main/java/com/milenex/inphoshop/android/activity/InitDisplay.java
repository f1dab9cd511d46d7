/*
 * Records screen size and density into SizeScaler once per process. The first activity passed to
 * init is measured and later calls do nothing; the activity reference is dropped after measuring.
 */
package com.milenex.inphoshop.android.activity;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

import com.milenex.inphoshop.android.tools.SizeScaler;

public class InitDisplay {
	
	private static InitDisplay instance;
	Activity _activity;
	
	private InitDisplay(Activity activity){
		_activity = activity;
	}

	public static synchronized void init(Activity activity) {
		if (instance == null) {
			instance = new InitDisplay(activity);
			instance.init();
			instance._activity = null;
		}
	}

	protected void init() {
		DisplayMetrics metrics = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Display display = _activity.getWindowManager().getDefaultDisplay();
		
		// Integer dpi factor with a floor of 1: 120 dpi gives 1, 240 gives 240/160 = 1 and 320
		// gives 2, so a 720-pixel-wide screen at 320 dpi stores 360.
		int density = metrics.densityDpi < DisplayMetrics.DENSITY_DEFAULT ? 1 : metrics.densityDpi/DisplayMetrics.DENSITY_DEFAULT;
		SizeScaler.WIDTH_SCREEN = display.getWidth() / density;
		SizeScaler.HEIGHT_SCREEN = display.getHeight() / density;

		if( metrics.density == 1.5 )
			SizeScaler.SCREEN_DENSITY = 1.0;
		else
			SizeScaler.SCREEN_DENSITY = metrics.density;
	}
}
