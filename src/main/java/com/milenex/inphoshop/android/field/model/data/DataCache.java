/*
 * Keeps one shared, in-memory holder for the deal, coupon, category, floor, merchant, outlet,
 * review and mall data that screens load and then read back, reached through getInstance. Each
 * setter stores the caller's reference as given, and each getter hands that same object back, so
 * changes a caller makes to a returned list are seen by every other reader. Two getters do more
 * than read a field: getMerchant fills in the merchant's outlets from local storage, and getMall
 * calls MallService when no mall is held yet. removeDataCache swaps in an empty holder.
 */
package com.milenex.inphoshop.android.field.model.data;

import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.field.model.Ads;
import com.milenex.inphoshop.android.field.model.BannerImage;
import com.milenex.inphoshop.android.field.model.Category;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.DealDetail;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.field.model.Mall;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.field.model.OutletMessage;
import com.milenex.inphoshop.android.field.model.Review;
import com.milenex.inphoshop.android.service.MallService;
import com.milenex.inphoshop.android.storage.OutletsRepository;

import java.util.ArrayList;
import java.util.List;

public class DataCache {
	/**
	 * Created on the first getInstance call and replaced by removeDataCache; stays null until one
	 * of those runs.
	 */
	private static DataCache instance = null;
    /**
     * Every list and object field starts as null and stays null until its setter is called, so
     * readers must handle null as well as an empty list.
     */
    private ArrayList<Deal> newDealList;
    private ArrayList<Deal> newCouponList;
    private ArrayList<Deal> featuredList;
    private ArrayList<Deal> nearbyDealList;
    private ArrayList<Deal> favoriteDealList;
    private ArrayList<Deal> allDealList;
    private ArrayList<Deal> allDealRateList;
    private ArrayList<Deal> allCouponList;
    private ArrayList<Deal> allCouponRateList;
    private ArrayList<Deal> allDealSearchList;
    private ArrayList<Ads> adsList;
    private ArrayList<Category> allCategoryList;
    private ArrayList<Floor> floorList;
	private ArrayList<Merchant> merchantList;
    private ArrayList<OutletMessage> outletMessagesList;
    private DealDetail dealDetail;
    private DealDetail couponDetail;
    private BannerImage bannerImage;
    private Mall mall;
    private Merchant merchant;
    private Outlet outlet;
    private List<Outlet> listOutlets;
    private List<Review> listReviews;

    /**
     * Private so that getInstance and removeDataCache are the only ways to create a holder.
     */
    private DataCache(){}

	/**
	 * Creates the holder on the first call and returns that same one afterwards, until
	 * removeDataCache replaces it.
	 */
	public static DataCache getInstance() {
		if(instance == null){
			instance = new DataCache();
		}
		return instance;
	}

	/**
	 * Later getInstance calls see a holder with every field null. Any reference a caller kept to
	 * the old holder still sees the old data, so callers should fetch the instance again rather
	 * than keep it.
	 */
	public void removeDataCache(){
		instance =  new DataCache();
	}

	/**
	 * Returns null when no merchant is set. Outlets are loaded only when the outlet list is null
	 * or empty, so a merchant that already has at least one outlet never reloads them.
	 */
	public Merchant getMerchant() {
		// load the merchant's outlets from local storage when none are attached yet
		if(merchant!=null && (merchant.getOutlets()==null || merchant.getOutlets().size()==0)){
			// A new repository is built on each load, using the application context because this
			// class has no context of its own.
			OutletsRepository outletsRepo = new OutletsRepository(InphoshopApplication.getContext());
			// The stored merchant object is changed in place, so the outlets stay attached to it
			// for later calls and for any other code holding the same merchant.
			merchant.addOutlet(outletsRepo.getOutletByMerchantID(merchant.getMerchantId()));
		}
		return merchant;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	public void setListOutlets(List<Outlet> outlets){
		listOutlets = outlets;
	}

	public List<Outlet> getListOutlets(){
		return listOutlets;
	}

	public List<Review> getListReviews(){
		return listReviews;
	}

	public void setListReviews(List<Review> reviews){
		this.listReviews = reviews;
	}

	public ArrayList<Ads> getAdsList() {
		return adsList;
	}
	public void setAdsList(ArrayList<Ads> adsList) {
		this.adsList = adsList;
	}
	public ArrayList<Deal> getNewDealList() {
		return newDealList;
	}
	public void setNewDealList(ArrayList<Deal> newDealList) {
		this.newDealList = newDealList;
	}
	public ArrayList<Deal> getNewCouponList() {
		return newCouponList;
	}
	public void setNewCouponList(ArrayList<Deal> newCouponList) {
		this.newCouponList = newCouponList;
	}
	public ArrayList<Deal> getNearbyDealList() {
		return nearbyDealList;
	}
	public void setNearbyDealList(ArrayList<Deal> nearbyDealList) {
		this.nearbyDealList = nearbyDealList;
	}
	public ArrayList<Deal> getFavoriteDealList() {
		return favoriteDealList;
	}
	public void setFavoriteDealList(ArrayList<Deal> favoriteDealList) {
		this.favoriteDealList = favoriteDealList;
	}
	public ArrayList<Deal> getAllDealList() {
		return allDealList;
	}
	public void setAllDealList(ArrayList<Deal> allDealList) {
		this.allDealList = allDealList;
	}
	public ArrayList<Deal> getAllCouponList() {
		return allCouponList;
	}
	public void setAllCouponList(ArrayList<Deal> allCouponList) {
		this.allCouponList = allCouponList;
	}
	public DealDetail getDetailDeal() {
		return dealDetail;
	}
	public void setDetailDeal(DealDetail dealDetail) {
		this.dealDetail = dealDetail;
	}
	public ArrayList<Deal> getAllDealRateList() {
		return allDealRateList;
	}
	public void setAllDealRateList(ArrayList<Deal> allDealRateList) {
		this.allDealRateList = allDealRateList;
	}
	public ArrayList<Deal> getAllCouponRateList() {
		return allCouponRateList;
	}
	public void setAllCouponRateList(ArrayList<Deal> allCouponRateList) {
		this.allCouponRateList = allCouponRateList;
	}
	public DealDetail getCouponDetail() {
		return couponDetail;
	}
	public void setCouponDetail(DealDetail couponDetail) {
		this.couponDetail = couponDetail;
	}
	public ArrayList<Deal> getAllDealSearchList() {
		return allDealSearchList;
	}
	public void setAllDealSearchList(ArrayList<Deal> allDealSearchList) {
		this.allDealSearchList = allDealSearchList;
	}
	public ArrayList<OutletMessage> getOutletMessagesList() {
		return outletMessagesList;
	}
	public void setOutletMessagesList(ArrayList<OutletMessage> outletMessagesList) {
		this.outletMessagesList = outletMessagesList;
	}

	public BannerImage getBannerImage() {
		return bannerImage;
	}


	public void setBannerImage(BannerImage bannerImage) {
		this.bannerImage = bannerImage;
	}


	public ArrayList<Deal> getFeaturedList() {
		return featuredList;
	}


	public void setFeaturedList(ArrayList<Deal> featuredList) {
		this.featuredList = featuredList;
	}

	public void setAllCategoryList(ArrayList<Category> categoryList){
		allCategoryList = categoryList;
	}

	public ArrayList<Category> getAllCategoryList(){
		return allCategoryList;
	}

	public void setAllFloorList(ArrayList<Floor> floorList){
		this.floorList = floorList;
	}

	public ArrayList<Floor> getAllFloorList(){
		return floorList;
	}

	public ArrayList<Merchant> getMerchantList(){
		return merchantList;
	}

	public void setMerchantList(ArrayList<Merchant> merchantList){
		this.merchantList = merchantList;
	}

	/**
	 * If no mall is held, this asks MallService to retrieve one, then returns whatever the field
	 * holds once retrieve returns. The result is therefore still null unless setMall was called
	 * before retrieve returned, and a caller can get null on the first call.
	 */
	public Mall getMall(){
		if(mall==null){
            MallService.getInstance().retrieve();
		}
		return mall;
	}

	public void setMall(Mall mall){
		this.mall = mall;
	}

    public Outlet getOutlet() {
        return outlet;
    }

    public void setOutlet(Outlet outlet) {
        this.outlet = outlet;
    }
}
