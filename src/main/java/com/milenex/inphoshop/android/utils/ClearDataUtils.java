package com.milenex.inphoshop.android.utils;

import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.tools.GlobalParameter;

/**
 * Forgets the lists cached in memory, so the next screens load them again.
 */
public class ClearDataUtils {

	public static void clearData() {
		DataCache.getInstance().removeDataCache();
		GlobalParameter.HASLOAD_ALLDEAL = 0;
		GlobalParameter.HASLOAD_FAV = 0;
	}
}
