/*
 * Prefixes a country code to a number lacking it, merging a shared zero: "10" with "0123" gives
 * "10123", "12" gives "120123".
 */
package com.milenex.inphoshop.android.utils;

public class StdMsisdn
{
	public static String toMsisdn(String countryCode, String phoneNum)
	{

		if (!phoneNum.startsWith(countryCode))
		{
			if (phoneNum.startsWith("0") && countryCode.endsWith("0"))
			{
				phoneNum = (countryCode + phoneNum.substring(1));
			}
			else
			{
				phoneNum = countryCode + phoneNum;
			}
		}

		return phoneNum;
	}

}
