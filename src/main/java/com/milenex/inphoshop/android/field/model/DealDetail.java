/*
 * Extended deal record that holds, besides the fields inherited from Deal, a second picture, a
 * rating and rating count, descriptive texts, a date range, terms, a share link, coupon state and
 * a list of outlets. The long constructor fills inherited and local fields together, while
 * couponcode and redeemAt can only be set through their setters.
 */
package com.milenex.inphoshop.android.field.model;

import java.util.ArrayList;

public class DealDetail extends Deal{

	/**
	 * Every value here is a String, including rate, numofrate, the dates and couponLimit, so
	 * callers must parse numbers or dates themselves.
	 */
	private String picture2, rate, detail, merchantdescription, fromdate, todate, terms,couponcode, 
		numofrate, shareUrl,redeemAt,claimedcoupon,couponLimit;
	/**
	 * Starts as an empty list, so getOutletList returns an empty list rather than null until
	 * setOutletList replaces it.
	 */
	private ArrayList<Outlet> listOutlet = new ArrayList<Outlet>();
	
	public DealDetail() {
		super();
	}

	/**
	 * There is no explicit super call, so Deal's no-argument constructor runs first and the
	 * inherited fields are then assigned directly. The parameter order differs from the field
	 * order, with picture2 following picture1 before merchantname, so arguments swapped by
	 * position still compile.
	 */
	public DealDetail(String id, String name, String coupon, String brief, String picture1, String picture2, String merchantname,
			String merchantId, String rate, String detail, String merchantdescription,
			String website, String fromdate, String todate, String terms, String numofrate, String updateat, String isRedeemed, String shareUrl, String claimedcoupon, String couponLimit) 
	{
		this.id = id;
		this.name = name;
		this.brief = brief;
		this.merchantname = merchantname;
		this.merchantId = merchantId;
		this.coupon = coupon;
		this.picture1 = picture1;
		this.picture2 = picture2;
		this.rate = rate;
		this.detail = detail;
		this.merchantdescription = merchantdescription;
		this.website = website;
		this.fromdate = fromdate;
		this.todate = todate;
		this.terms = terms;
		this.numofrate = numofrate;
		this.isRedeemed = isRedeemed;
		this.shareUrl = shareUrl;
		this.claimedcoupon = claimedcoupon;
		this.couponLimit = couponLimit;
		this.updateat = updateat;
	}

	public String getPicture2() {
		return picture2;
	}

	public void setPicture2(String picture2) {
		this.picture2 = picture2;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	/**
	 * Overrides Deal's accessor, so calls made through a Deal reference read and write this
	 * class's detail field.
	 */
	@Override
	public String getDetail() {
		return detail;
	}

	@Override
	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getMerchantdescription() {
		return merchantdescription;
	}

	public void setMerchantdescription(String merchantdescription) {
		this.merchantdescription = merchantdescription;
	}
	
	public String getFromdate() {
		return fromdate;
	}

	public void setFromdate(String fromdate) {
		this.fromdate = fromdate;
	}

	public String getTodate() {
		return todate;
	}

	public void setTodate(String todate) {
		this.todate = todate;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}
	
	public String getNumofrate() {
		return numofrate;
	}

	public void setNumofrate(String numofrate) {
		this.numofrate = numofrate;
	}
	
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	/**
	 * Returns the stored list itself, so adding outlets to the result changes this object's list.
	 */
	public ArrayList<Outlet> getOutletList() {
		return listOutlet;
	}

	/**
	 * Replaces the list reference, so passing null makes later getOutletList calls return null.
	 */
	public void setOutletList(ArrayList<Outlet> listOutlet) {
		this.listOutlet = listOutlet;
	}

	public String getCouponcode() {
		return couponcode;
	}

	public void setCouponcode(String couponcode) {
		this.couponcode = couponcode;
	}

	public String getRedeemAt() {
		return redeemAt;
	}

	public void setRedeemAt(String redeemAt) {
		this.redeemAt = redeemAt;
	}

	public String getClaimedcoupon() {
		return claimedcoupon;
	}

	public void setClaimedcoupon(String claimedcoupon) {
		this.claimedcoupon = claimedcoupon;
	}

	public String getCouponLimit() {
		return couponLimit;
	}

	public void setCouponLimit(String couponLimit) {
		this.couponLimit = couponLimit;
	}
}
