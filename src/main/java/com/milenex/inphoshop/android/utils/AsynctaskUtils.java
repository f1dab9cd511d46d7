package com.milenex.inphoshop.android.utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * Runs tasks side by side: from Honeycomb on, AsyncTask.execute runs one task at a time, so
 * the thread pool is named there.
 */
public class AsynctaskUtils {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <P> void executeAsyncTaskParallel(AsyncTask<P, ?, ?> task, P... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}
}
