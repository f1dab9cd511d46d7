package com.milenex.inphoshop.android.utils;

import android.text.Editable;
import android.util.Patterns;

import java.util.Vector;

public class StringHelpers
{
	/**
	 * This code snippet creates a OK URL for a parameter, getting rid of spurious characters which could make the
	 * URL invalid.
	 * 
	 * @param sUrl [INPUT] : URL Path
	 * 
	 * @return : OK URL encoding
	 * */
	public static String urlEncode(String sUrl)
	{
		/** Declaration Section */
		StringBuffer urlOK;
		int i;

		/** Step 1: process each character individually */
		urlOK = new StringBuffer();
		for (i = 0; i < sUrl.length(); ++i)
		{
			/** Step 2: make a special replacement for special characters */
			switch (sUrl.charAt(i))
			{
				case ' ':
					urlOK.append("%20");
					break;

				case '<':
					urlOK.append("%3C");
					break;

				case '>':
					urlOK.append("%3E");
					break;

				case '/':
					urlOK.append("%2F");
					break;

				case ':':
					urlOK.append("%3A");
					break;

				case '-':
					urlOK.append("%2D");
					break;

				/** Step 3: leave the char alone by default */
				default:
					urlOK.append(sUrl.charAt(i));
			}
		}
		/** Step 4: return the cleaned value */
		return urlOK.toString();
	}

    /**
     * '%' is escaped, so already-encoded input is encoded twice, e.g. "%20" -> "%2520".
     */
    public static String urlCryptEncode(String url) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < url.length(); i++) {
            switch (url.charAt(i)) {

                case ' ':    // Space
                    sb.append("%20");
                    break;

                case '<':    // Less Than
                    sb.append("%3c");
                    break;

                case '>':    // Greater Than
                    sb.append("%3e");
                    break;

                case '#':    // Octothorpe
                    sb.append("%23");
                    break;

                case '%':    // Percent
                    sb.append("%25");
                    break;

                case '+':    // Plus
                    sb.append("%2b");
                    break;

                case '{':    // Left Curly Brace
                    sb.append("%7b");
                    break;

                case '}':    // Right Curly Brace
                    sb.append("%7d");
                    break;

                case '\\':    // Backslash
                    sb.append("%5c");
                    break;

                case '^':    // Carat
                    sb.append("%5e");
                    break;

                case '~':    // Tilde
                    sb.append("%7e");
                    break;

                case '[':    // Left Square Bracket
                    sb.append("%5b");
                    break;

                case ']':    // Right Square Bracket
                    sb.append("%5d");
                    break;

                case '\'':    // Apostrophe
                    sb.append("%27");
                    break;

                default:
                    sb.append(url.charAt(i));
                    break;
            }
        }
        return sb.toString();
    }
	/**
	 * True for at least 8 characters starting with '0' or '+'. A null input throws.
	 */
	public static boolean isValidPhoneNumber(String num){
		
		if (num.length() >= 8 && (num.substring(0, 1).equals("0") || num.substring(0, 1).equals("+")) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Splits the string at each separator; consecutive separators give empty entries
	 */
	public static String[] explode(char separator, String str)
	{
		Vector<String> exploded = new Vector<String>(0, 1);
		int beginIndex = 0;
		int endIndex = 0;
		String tmpstr;
		while (endIndex < str.length())
		{
			if (str.charAt(endIndex) == separator)
			{
				if (endIndex > beginIndex)
				{
					tmpstr = str.substring(beginIndex, endIndex);
					exploded.addElement(tmpstr);
				}
				else
				{
					exploded.addElement("");
				}
				endIndex++;
				beginIndex = endIndex;
			}
			else
			{
				endIndex++;
			}
		}
		// Adds the text after the last separator, if there is any.
		if (endIndex > beginIndex)
		{
			tmpstr = str.substring(beginIndex, endIndex);
			exploded.addElement(tmpstr);
		}
		String[] res = new String[exploded.size()];
		exploded.copyInto(res);
		return res;
	}

	/**
	 * Whitespace-only strings count as null.
	 */
	public static boolean isNull(String str)
	{
		return str == null || str.trim().length() == 0;
	}
	
	public static boolean isNull(Editable str)
	{
		return str == null || isNull(str.toString());
	}

	public static final boolean isValidEmail(CharSequence target)
    {
		boolean valid = false;
		try {
			// A null target gives false instead of throwing.
			valid = (target == null) ? false :
					Patterns.EMAIL_ADDRESS.matcher(target).matches();
		} catch(NullPointerException e)
		{//handle null in some devices
		}

		return  valid;
    }
	
	public static String filterString(String str)
	{
		// null or blank gives "". Anything else is returned trimmed.
		return isNull(str) ? "" : str.trim();
	}
}
