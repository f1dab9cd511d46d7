/*
 * A deal as a mutable bean that is built in two ways: the nine-argument constructor fills the row
 * fields of the deal lists, and the setters fill everything else, including position, floor and
 * categories. Nothing is validated or derived, so each field holds exactly what was last set, and
 * fields never set stay null, 0 or 0.0.
 */
package com.milenex.inphoshop.android.field.model;

import java.util.ArrayList;

public class Deal {

	/**
	 * The first ten fields are protected, so subclasses can read them directly; the rest are
	 * reachable only through the accessors.
	 */
	protected String id;
	protected String name;
	protected String brief;
	protected String merchantname;
	protected String merchantId;
	protected String coupon;
	protected String picture1;
	protected String website;
	/**
	 * Redeemed and feature flags are kept as strings as received, not as booleans, so callers
	 * compare the text themselves.
	 */
	protected String isRedeemed;
	protected String updateat;
	private String detail;
	private String del;
	private String outletId;
	private String isfeature;
	private String pushWebsite;
	private String pushType;
	/**
	 * The rating is an int and stays 0 when a deal is built with the empty constructor and never
	 * set.
	 */
	private int rates;
	/**
	 * Coordinates default to 0.0 when unset; the field keeps the spelling longtitude, and so do
	 * its accessors.
	 */
	private double latitude;
	private double longtitude;
	private double distance;
	/**
	 * Floor is Serializable, while Deal itself does not implement Serializable.
	 */
	private Floor floor;
	private ArrayList<Category> categories;

	/**
	 * Leaves every field at its default, for code that fills the deal through the setters.
	 */
	public Deal() {
	}

	/**
	 * The row shape of the deal lists. detail is the fifth column; the lists hold none, so
	 * their readers pass "".
	 */
	public Deal(String id, String name, String brief, String merchantname, String detail,
			String coupon, String picture1name, String updateat, int rates) {
		this.id = id;
		this.name = name;
		this.brief = brief;
		this.merchantname = merchantname;
		this.detail = detail;
		this.coupon = coupon;
		// The picture1name argument goes into the field picture1, which getPicture1name and
		// setPicture1name read and write.
		this.picture1 = picture1name;
		this.updateat = updateat;
		this.rates = rates;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getMerchantname() {
		return merchantname;
	}

	public void setMerchantname(String merchantname) {
		this.merchantname = merchantname;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public String getPicture1name() {
		return picture1;
	}

	public void setPicture1name(String picture1) {
		this.picture1 = picture1;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getIsRedeemed() {
		return isRedeemed;
	}

	public void setIsRedeemed(String isRedeemed) {
		this.isRedeemed = isRedeemed;
	}

	public String getUpdateat() {
		return updateat;
	}

	public void setUpdateat(String updateat) {
		this.updateat = updateat;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDel() {
		return del;
	}

	public void setDel(String del) {
		this.del = del;
	}

	public String getOutletId() {
		return outletId;
	}

	public void setOutletId(String outletId) {
		this.outletId = outletId;
	}

	public String getIsfeature() {
		return isfeature;
	}

	public void setIsfeature(String isfeature) {
		this.isfeature = isfeature;
	}

	public String getPushWebsite() {
		return pushWebsite;
	}

	public void setPushWebsite(String pushWebsite) {
		this.pushWebsite = pushWebsite;
	}

	/**
	 * These two accessors begin with a capital letter, so callers use GetPushType and SetPushType
	 * exactly as written.
	 */
	public String GetPushType() {
		return pushType;
	}

	public void SetPushType(String pushType) {
		this.pushType = pushType;
	}

	public int getRates() {
		return rates;
	}

	public void setRates(int rates) {
		this.rates = rates;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public Floor getFloor() {
		return floor;
	}

	public void setFloor(Floor floor) {
		this.floor = floor;
	}

	/**
	 * Returns the stored list itself, so a caller that adds to or removes from it changes this
	 * deal's categories.
	 */
	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}
}
