package com.milenex.inphoshop.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex characters, or
 * null if MD5 is unavailable.
 */
public class MD5Encryptor {

	public static String getHash(String src) {

		String md5 = null;

		try {
			// create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(src.getBytes());

			byte[] messageDigest = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {

				String h = Integer.toHexString(0xFF & messageDigest[i]);

				// Pads to two digits so byte 0x0A becomes "0a" rather than "a", keeping the output
				// length fixed.
				while (h.length() < 2) {
					h = "0" + h;
				}

				hexString.append(h);
			}

			md5 = hexString.toString();

		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}

		return md5;

	}
}
