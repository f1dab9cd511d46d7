/*
 * Server status codes, as strings, for mall category responses.
 */
package com.milenex.inphoshop.android.tools;

public interface ResponseStatus
{
	public interface MallCategory
	{
		String MALL_IS_NOT_EXIST = "110";
		String MALL_IS_UPTODATE = "111";
	}
}
