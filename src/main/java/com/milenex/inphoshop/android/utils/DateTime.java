package com.milenex.inphoshop.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts of the forms and of the loyalty card.
 */
public class DateTime {

	/** Pads a number to two digits: 5 gives "05". */
	public static String to2CharFormat(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/**
	 * True for a real date written day/month/year, as the date pickers write it ("5/3/2001")
	 * or padded ("05/03/2001").
	 */
	public static boolean dateFormatCheck(String text) {
		if (text == null || !text.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy");
		format.setLenient(false);
		try {
			format.parse(text);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/** The card's expiry as shown on the loyalty screen, e.g. "31 Dec 2015"; "" for none. */
	public static String loyaltyDateFormat(Date date) {
		return date == null ? "" : new SimpleDateFormat("dd MMM yyyy").format(date);
	}
}
