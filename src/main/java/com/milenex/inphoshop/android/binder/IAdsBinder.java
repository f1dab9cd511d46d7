/*
 * Callbacks that report whether an ads operation failed or finished.
 */
package com.milenex.inphoshop.android.binder;

public interface IAdsBinder {

	void onAdsError();

	void onAdsFinish();
}
