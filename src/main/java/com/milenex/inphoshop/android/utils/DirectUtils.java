package com.milenex.inphoshop.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Moves from one screen to the next: the next one starts and the current one closes.
 */
public class DirectUtils {

	public static void directActivity(Activity from, Class<?> to, Bundle extras) {
		Intent intent = new Intent(from, to);
		if (extras != null) {
			intent.putExtras(extras);
		}
		from.startActivity(intent);
		from.finish();
	}
}
