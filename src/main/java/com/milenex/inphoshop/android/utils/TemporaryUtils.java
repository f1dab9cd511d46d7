/*
 * Keeps one shared current page number in a single eagerly created instance, reachable from
 * anywhere through getInstance.
 */
package com.milenex.inphoshop.android.utils;

public class TemporaryUtils {

    private static TemporaryUtils ourInstance = new TemporaryUtils();

    public static TemporaryUtils getInstance() {
        return ourInstance;
    }

    private TemporaryUtils() {
    }

    /**
     * Starts at zero until setCurrentPage runs.
     */
    public int currentPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
