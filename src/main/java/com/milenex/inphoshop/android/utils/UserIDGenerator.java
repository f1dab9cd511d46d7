package com.milenex.inphoshop.android.utils;

import java.util.Random;

public class UserIDGenerator {

    private static Random random = new Random();

    /**
     * Merupakan id user yang digenerate dengan cara
     * 1 digit pertama --> platform
     * 3 digit berikutnya --> identitas (uid)
     * sisanya --> timestamp + random number 4 digit, dalam heksadesimal
     */
    public static String generate(String platform, String uid) {
        if (platform == null || uid == null) {
            throw new IllegalArgumentException("arguments platform atau uid gak boleh null");
        }

        if (platform.length() > 1 || platform.length() < 1) {
            throw new IllegalArgumentException("platform harus 1 digit");
        }

        if (uid.length() > 3 || uid.length() < 3) {
            throw new IllegalArgumentException("uid harus 3 digit");
        }

        // 4 digit
        int min = 1000;
        // Non-negative remainders give 1000 to 9998, so four digits.
        int randomNumber = min + ((Math.abs(random.nextInt()) % 8999));
        // Drops the first four timestamp digits; a 13-digit millis value leaves 9, plus 4 random
        // digits.
        String uniqueNumber = String.valueOf(System.currentTimeMillis()).substring(4) + randomNumber;
        // The decimal string is read as a long and written in base 16.
        String userID = platform + uid + Long.toString(Long.parseLong(uniqueNumber), 16);

        return userID;
    }
}
