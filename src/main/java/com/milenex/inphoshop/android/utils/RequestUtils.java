package com.milenex.inphoshop.android.utils;

import android.app.Activity;

import com.milenex.inphoshop.android.task.RequestDealTask;

/**
 * Fetches the banner and cover ads for the screen; the screen hears the result as IAdsBinder.
 */
public class RequestUtils {

	public static void requestAds(Activity activity) {
		AsynctaskUtils.executeAsyncTaskParallel(new RequestDealTask.AdsTask(activity));
	}
}
