/*
 * Builds DealAccess records that log a promotion access or a device location as a small XML
 * element stamped with the current UTC time. Each build call takes one timestamp and uses it both
 * inside the element and as the record's own date, so the two always match. The public start/end
 * tag constants name the wrapping elements for lists of these items.
 */
package com.milenex.inphoshop.android.utils;

import android.annotation.SuppressLint;

import com.milenex.inphoshop.android.field.model.DealAccess;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DealBuilder {

	public static final String DETAIL_TAG = "promotions";
	public static final String DETAIL_TAG_START = "<" + DETAIL_TAG + ">";
	public static final String DETAIL_TAG_END = "</" + DETAIL_TAG + ">";
	/**
	 * Attribute values are inserted as given by String.format, with no XML escaping.
	 */
	private static final String DETAIL_ITEM_TAG = "<promotion id='%s' access-at='%s'/>";

	public static final String LOCATION_TAG = "locations";
	public static final String LOCATION_TAG_START = "<" + LOCATION_TAG + ">";
	public static final String LOCATION_TAG_END = "</" + LOCATION_TAG + ">";
	private static final String LOCATION_ITEM_TAG = "<location latitude='%s' longitude='%s' logAt='%s'/>";

	public static final String LATITUDE_FIELD = "latitude";
	public static final String LONGITUDE_FIELD = "longitude";
	public static final String LOG_AT_FIELD = "logAt";
	
	/**
	 * A single shared formatter. getCurrentDate and getGMTDate format with their own copies of it,
	 * so it is not changed to UTC. SimpleDateFormat is not thread-safe.
	 */
	public static DateFormat simpleDateFormat4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static DealAccess buildDealAccessDetail(String type, String status, String promotionID) {
		String currentDate = getGMTDate();
		// Example: promotion "P1" gives <promotion id='P1' access-at='T'/>, where T is the same
		// UTC string stored as the record's date.
		DealAccess dealAccess = new DealAccess(0, type, getContentDetail(promotionID, currentDate), currentDate, status);
		return dealAccess;
	}

	public static DealAccess buildDealAccessLocation(String type, String status, double latitude, double longitude) {
		String currentDate = getGMTDate();
		DealAccess dealAccess = new DealAccess(0, type, getContentLocation(latitude, longitude, currentDate),
				currentDate, status);
		return dealAccess;
	}

	public static String getContentDetail(String promotionID, String currentDate) {
		return String.format(DETAIL_ITEM_TAG, promotionID, currentDate);
	}

	public static String getContentLocation(double latitude, double longitude, String currentDate) {
		// The doubles go through %s, so they print as Double.toString does: 1.5 gives '1.5' and
		// -0.0001 gives '-1.0E-4'.
		return String.format(LOCATION_ITEM_TAG, latitude, longitude, currentDate);
	}
	
	/**
	 * Same pattern as getGMTDate, but in the device's default time zone.
	 */
	public static String getCurrentDate() {
		return ((DateFormat) simpleDateFormat4.clone()).format(new Date());
	}
	
	/**
	 * The output has a 24-hour clock with no zone marker, so only the caller knows it is UTC.
	 */
	public static String getGMTDate() {
		DateFormat gmtFormat = (DateFormat) simpleDateFormat4.clone();
		gmtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return gmtFormat.format(new Date());
	}
}
