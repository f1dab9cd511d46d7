/*
 * A process-wide singleton holding a map from string keys to integers.
 */
package com.milenex.inphoshop.android.utils;

import java.util.HashMap;

public class HolderLastPositionUtils {

    private static HolderLastPositionUtils ourInstance = new HolderLastPositionUtils();
    private HashMap<String, Integer> hm = new HashMap<String, Integer>();

    private int position;
    private int page;

    public static HolderLastPositionUtils getInstance() {
        return ourInstance;
    }

    private HolderLastPositionUtils() {
    }

    /**
     * Returns the live map, not a copy, so every caller reads and writes the same entries.
     */
    public HashMap<String, Integer> getHm() {
        return hm;
    }
}
