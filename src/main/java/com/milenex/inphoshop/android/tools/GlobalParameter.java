package com.milenex.inphoshop.android.tools;

/**
 * Process-wide mutable flags and settings; every field is static and unsynchronized, so all
 * screens and threads share the same values.
 */
public class GlobalParameter {

    public static double LATITUDE = -6.19602;
    public static double LONGTITUDE = 106.825;
    // APAKAH ADA KEJADIAN CANCEL PROCESS DOWNLOAD CONTENT
    public static boolean CANCEL = false;
    // APAKAH LOAD ALL DEAL DARI SEARCH VIEW
    public static boolean LOAD_ALLDEAL_FROM_SEARCHVIEW = false;
    // APAKAH LISTVIEW SUDAH DIPOPULASI OLEH DATA MERCHANT	
    public static int HASLOAD_ALLDEAL = 0;
    // APAKAH USER MENEKAN TOMBOL GET NEARBY
    public static boolean GET_NEARBY = false;
    // MENANDAI APAKAH USER SUDAH MEMILIH FAVORITE MALL ATAU FAVORITE BID
    // 0 : USER BELUM PERNAH MEMILIH FAVORITE BID DAN FAVORITE MALL
    // 1 : USER SUDAH PERNAH MEMILIH FAVORITE BID DAN FAVORITE MALL
    public static int HASCHOOSE_FAV = 0;
    public static int FAV_OPTION = 1;
    // APAKAH LISTVIEW SUDAH DIPOPULASI MERCHANT ACCORDING TO MALL FAVORIT	
    public static int HASLOAD_FAV = 0;

    public static int NOINTERNET_CONN = 0;
}
