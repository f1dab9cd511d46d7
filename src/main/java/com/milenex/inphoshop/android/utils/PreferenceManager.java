package com.milenex.inphoshop.android.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.milenex.inphoshop.android.activity.InphoshopApplication;

/**
 * Singleton over one private preferences file. All setters share one editor.
 */
public class PreferenceManager
{
	private static PreferenceManager instance;

	// Preference’s name
	private static final String APP_SHARED_PREFS = "inphochatPreferences"; 
	// Preference that stores if loyalty is changed
	private static final String PREFERENCE_KEY_IS_LOYALTY_CHANGE = "Loyalty_Change";
	//Preference that stores if device token changed
	private static final String PREFERENCE_KEY_IS_DEVICE_TOKEN_UPDATED = "Device_Token_update";
	// Preference that stores GCM token
	private static final String PREFERENCE_GCM_TOKEN = "GCM_TOKEN";
	

	// Shared preferences and their editor
	private final SharedPreferences appSharedPrefs;
	private final SharedPreferences.Editor prefsEditor;

	/**
	 * Singleton
	 */
	public static PreferenceManager getInstance()
	{
		// Created on first use, which needs the application context to exist.
		if (instance == null)
		{
			instance = new PreferenceManager();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	private PreferenceManager()
	{
		this.appSharedPrefs = InphoshopApplication.getContext().getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
		// One editor is kept for the instance's lifetime. Each setter commits synchronously, so
		// any value put by another path is written too.
		this.prefsEditor = appSharedPrefs.edit();
	}

	/**
	 * Get the flag that loyalty has changed
	 * 
	 */
	public boolean getPreferenceKeyIsLoyaltyChange()
	{
		// Returns false until the flag has been stored.
		return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_IS_LOYALTY_CHANGE, false);
	}

	/**
	 * Set the flag that loyalty has changed
	 * 
	 */
	public void setPreferenceKeyIsLoyaltyChange(boolean isChanged)
	{
		prefsEditor.putBoolean(PREFERENCE_KEY_IS_LOYALTY_CHANGE, isChanged);
		prefsEditor.commit();
	}

	/**
	 * Whether device token is updated to server or not
	 */
	public boolean getPreferencesDeviceTokenUpdate()
	{
		return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_IS_DEVICE_TOKEN_UPDATED, false);
	}

	/**
	 * Whether device token is updated to server or not
	 * 
	 */
	public void setPreferenceKeyIsDeviceTokenUpdated(boolean isDeviceTokenUpdated)
	{
		prefsEditor.putBoolean(PREFERENCE_KEY_IS_DEVICE_TOKEN_UPDATED, isDeviceTokenUpdated);
		prefsEditor.commit();
	}

	/**
	 * Get GCM token
	 * 
	 */
	public String getPreferenceGcmToken()
	{
		// Returns null when no token has been stored.
		return this.appSharedPrefs.getString(PREFERENCE_GCM_TOKEN, null);
	}

	/**
	 * Set GCM token
	 * 
	 */
	public void setPreferenceGcmToken(String gcmToken)
	{
		prefsEditor.putString(PREFERENCE_GCM_TOKEN, gcmToken);
		prefsEditor.commit();
	}

	/**
	 * Clear all preferences
	 * 
	 */
	public void clearPreferences()
	{
		// Removes every key in this file, including the token and both flags. Getters then return
		// their defaults: false or null.
		prefsEditor.clear();
		prefsEditor.commit();
	}
}
