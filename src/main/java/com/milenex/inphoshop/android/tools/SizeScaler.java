/*
 * Turns layout sizes into pixels, either dp values converted through the display metrics of a
 * Resources object, or fractions of the screen height or width scaled by density. The static
 * getters read the static HEIGHT_SCREEN, WIDTH_SCREEN and SCREEN_DENSITY fields, which start at 0
 * and must be set before use. All fraction getters go through getNewHeight, which rounds by
 * truncating and adding one.
 */
package com.milenex.inphoshop.android.tools;

import android.content.res.Resources;
import android.util.TypedValue;

public class SizeScaler {

	public final static int HOMETAB_HEIGHT = 35;
	
	public final static int MAPOUTLET_HEIGHT = 35;
	
	public final static int TABNEARBY_HEIGHT = 35;
	
	/**
	 * While this is 0, every height getter based on it returns 1.
	 */
	public static int HEIGHT_SCREEN = 0;
	
	/**
	 * Multiplies most fractions; compared exactly against 2 to pick the XL fractions.
	 */
	public static double SCREEN_DENSITY = 0;
	
	public static int WIDTH_SCREEN = 0;
	
	public final static double HEADER_HEIGHT = 0.104;
	
	public final static double LISTBANNER_HEIGHT = 0.167;
	
	public final static double TABBINGHOME_HEIGHT = 0.595;
	
	public final static double TABBINGDEAL_HEIGHT = 0.539;
	
	public final static double TABBINGNEARBY_HEIGHT = 0.778;
	public final static double XL_TABBINGNEARBY_HEIGHT = 0.770;
	
	public final static double TABBINGTITLE_HEIGHT = 0.062;
	
	public final static double TABBINGALLDEAL_HEIGHT = 0.678;

	public final static double LISTBOTTOMMENU_HEIGHT = 0.098;
	
	public final static double MAP_HEIGHT = 0.668;

	public final static double DETAILCOUPON_HEIGHT = 0.395;
	
	public final static double DETAILCOUPONLAYOUT_HEIGHT = 0.778;
	
	public final static double OUTLETLIST_HEIGHT = 0.755;
	
	public final static double LINEARLAYOUTMERCHANTDESC_HEIGHT = 0.238;
	
	public final static double LINEARLAYOUTOUTLETDESC_HEIGHT = 0.210;

	public final static double MAPOUTLETVIEW_HEIGHT = 0.410;
	
	public final static double REVIEWLIST_HEIGHT = 0.456;
	
	public final static double REVIEWCONTENT_HEIGHT = 0.140;
	
	public final static double SEARCH_HEIGHT = 0.670;	
	
	public final static double FAVORITE_HEIGHT = 0.778;
	public final static double XL_FAVORITE_HEIGHT = 0.765;
	
	public final static double NOFAVORITE_HEIGHT = 0.778;
	public final static double XL_NOFAVORITE_HEIGHT = 0.765;
	
	public final static double TERMS_HEIGHT = 0.696;
	
	public final static double FEEDBACK_HEIGHT = 0.778;
	
	public final static double IMAGEMERCHANTDESC_WIDTH = 0.311;
	public final static double DESCMERCHANT_WIDTH = 0.644;
	
	/**
	 * Instance getters need the Resources passed to the constructor; the static ones do not.
	 */
	Resources res = null;

	public SizeScaler(Resources res) {
		this.res = res;
	}

	/**
	 * applyDimension multiplies dip by the display density and the cast truncates, so 35 dp at
	 * density 1.5 gives 52.5 and then 52.
	 */
	public int dip2px(int dip) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, res.getDisplayMetrics());
		return px;
	}
	
	public static int getNewHeight(int HEIGHT_SCREEN, double prevHeight){
		// The result is always one above the truncated product, even when exact: 854 × 0.104 =
		// 88.816 gives 89, while 800 × 0.5 = 400 gives 401.
		double scaled = HEIGHT_SCREEN * prevHeight;
		int truncated = (int)scaled;
		return truncated + 1;
	}
	
	public static int getHeaderHeight(){
		// Header and banner heights are fractions of screen height alone, without density.
		return getNewHeight(HEIGHT_SCREEN,HEADER_HEIGHT); 
	}
	
	public static int getListBannerHomeHeight(){
		return getNewHeight(HEIGHT_SCREEN,LISTBANNER_HEIGHT);
	}
	
	public static int getTabbingHomeHeight(){
		return getNewHeight(HEIGHT_SCREEN,TABBINGHOME_HEIGHT*SCREEN_DENSITY);
	}
	
	public static int getOutletListHeight(){
		return getNewHeight(HEIGHT_SCREEN,OUTLETLIST_HEIGHT*SCREEN_DENSITY);
	}
	
	public static int getTabbingTitleTabHeight(){
		return getNewHeight(HEIGHT_SCREEN,TABBINGTITLE_HEIGHT*SCREEN_DENSITY);
	}
	
	public int getHomeTabHeight() {		
		return dip2px(HOMETAB_HEIGHT);
	}
	
	public static int getTabbingAllDealHeight(){
		return getNewHeight(HEIGHT_SCREEN,TABBINGALLDEAL_HEIGHT*SCREEN_DENSITY);
	}
	
	public static int getContentHeight() {
		return getNewHeight(HEIGHT_SCREEN, 0.762*SCREEN_DENSITY);
	}
	
	public static int getListBottomMenuHeight(){
		return getNewHeight(HEIGHT_SCREEN,LISTBOTTOMMENU_HEIGHT*SCREEN_DENSITY);
	}

	public static int getTabbingDealHeight(){
		return getNewHeight(HEIGHT_SCREEN,TABBINGDEAL_HEIGHT*SCREEN_DENSITY);
	}

	public static int getTabbingAnyContentHeight(){
		// At density exactly 2 the XL fraction 0.770 is used instead of 0.778; any other density
		// takes the default.
		if(SCREEN_DENSITY==2){
			return getNewHeight(HEIGHT_SCREEN,XL_TABBINGNEARBY_HEIGHT*SCREEN_DENSITY);
		}
		else{
			return getNewHeight(HEIGHT_SCREEN,TABBINGNEARBY_HEIGHT*SCREEN_DENSITY);
		}
	}
	
	public int getTabbingAnyContentHeight1() {
		return dip2px(TABNEARBY_HEIGHT);
	}

	public static int getMerchantInfoHeight(){
		return getNewHeight(HEIGHT_SCREEN,LINEARLAYOUTMERCHANTDESC_HEIGHT*SCREEN_DENSITY);
	}

	public static int getMerchantOutletHeight(){
		return getNewHeight(HEIGHT_SCREEN,LINEARLAYOUTOUTLETDESC_HEIGHT*SCREEN_DENSITY);
	}
	
	/**
	 * At density 1.5 this is 35 × 1.5 = 52.5, truncated to 52, then 53.
	 */
	public static int getMapOutletHeight() {
		// MAPOUTLET_HEIGHT is in dp, so scale it by density alone rather than the screen height.
		return getNewHeight(1, MAPOUTLET_HEIGHT*SCREEN_DENSITY);
	}
	
	public static int getMapOutletViewHeight(){
		return getNewHeight(HEIGHT_SCREEN,MAPOUTLETVIEW_HEIGHT*SCREEN_DENSITY);
	}
	
	public static int getImageMerchantDescWidth() {
		// Widths use the same rule against WIDTH_SCREEN, e.g. 480 × 0.311 × 1.5 = 223.92 gives
		// 224.
		return getNewHeight(WIDTH_SCREEN, IMAGEMERCHANTDESC_WIDTH*SCREEN_DENSITY);
	}
	
	public static int getTextMerchantDescWidth() {
		return getNewHeight(WIDTH_SCREEN, DESCMERCHANT_WIDTH*SCREEN_DENSITY);
	}
	
	public int getMapHeight() {
		// Returns the same dp-based value as getTabbingAnyContentHeight1.
		return dip2px(TABNEARBY_HEIGHT);
	}
	
	public static int getDetailCouponHeight() {
		return getNewHeight(HEIGHT_SCREEN, DETAILCOUPON_HEIGHT*SCREEN_DENSITY);
	}
	
	public static int getDetailCouponLayoutHeight() {
		return getNewHeight(HEIGHT_SCREEN, DETAILCOUPONLAYOUT_HEIGHT*SCREEN_DENSITY);
	}
	
	public static int getReviewHeight() {
		return getNewHeight(HEIGHT_SCREEN, REVIEWLIST_HEIGHT*SCREEN_DENSITY);
	}
	
	public static int getContentReviewHeight() {
		return getNewHeight(HEIGHT_SCREEN, REVIEWCONTENT_HEIGHT*SCREEN_DENSITY);
	}
	
	public static int getSearchHeight() {
		return getNewHeight(HEIGHT_SCREEN, SEARCH_HEIGHT*SCREEN_DENSITY);
	}
	
	public static int getFavoriteHeight(){
		if(SCREEN_DENSITY==2){
			return getNewHeight(HEIGHT_SCREEN,XL_FAVORITE_HEIGHT*SCREEN_DENSITY);
		}
		else{
			return getNewHeight(HEIGHT_SCREEN,FAVORITE_HEIGHT*SCREEN_DENSITY);
		}
	}
	
	public static int getNoFavoriteHeight(){
		if(SCREEN_DENSITY==2){
			return getNewHeight(HEIGHT_SCREEN,XL_NOFAVORITE_HEIGHT*SCREEN_DENSITY);
		}
		else{
			return getNewHeight(HEIGHT_SCREEN,NOFAVORITE_HEIGHT*SCREEN_DENSITY);
		}
	}
	
	public static int getTermsHeight() {
		// For example, height 854 at density 1.5 gives 854 × 1.044 = 891.576, hence 892.
		return getNewHeight(HEIGHT_SCREEN, TERMS_HEIGHT*SCREEN_DENSITY);
	}
	
	public static int getFeedbackHeight() {
		return getNewHeight(HEIGHT_SCREEN, FEEDBACK_HEIGHT*SCREEN_DENSITY);
	}
}
