/*
 * A merchant with its descriptive texts, up to five picture names, rating figures, a category, and
 * the outlets that belong to it. Every field is plain get and set with no checks; the only logic
 * is the outlet list, which starts empty so that addOutlet can be called on a new merchant.
 * Integer fields default to 0 and strings to null when never set.
 */
package com.milenex.inphoshop.android.field.model;

import java.util.ArrayList;
import java.util.List;

public class Merchant {

	private String merchantId;
	private String merchantName;
	private String description;
	private String website;
	/**
	 * Five separate picture fields rather than a list, each set and read on its own.
	 */
	private String picture1;
	private String picture2;
	private String picture3;
	private String picture4;
	private String picture5;
	private String icon;
	private String preview;
	private String updateAt;
	private String brief;
	/**
	 * categoryID and category are independent: setting one does not update the other, so callers
	 * keep them consistent.
	 */
	private String categoryID;
	private int rates;
	/**
	 * isAffiliation and del are int flags here, while Deal keeps its del as a string.
	 */
	private int isAffiliation;
	private int discount;
	private int numOfRate;
	private int del;
	private Category category;
	/**
	 * Starts as an empty list, so addOutlet works before any setOutlets. Passing null to
	 * setOutlets makes a later addOutlet throw NullPointerException.
	 */
	private List<Outlet> outlets = new ArrayList<Outlet>();

	/**
	 * Only appends to the list; the outlet's own merchant field is left as it was, and adding the
	 * same outlet twice lists it twice.
	 */
	public void addOutlet(Outlet outlet) {
		outlets.add(outlet);
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getPicture1() {
		return picture1;
	}

	public void setPicture1(String picture1) {
		this.picture1 = picture1;
	}

	public String getPicture2() {
		return picture2;
	}

	public void setPicture2(String picture2) {
		this.picture2 = picture2;
	}

	public String getPicture3() {
		return picture3;
	}

	public void setPicture3(String picture3) {
		this.picture3 = picture3;
	}

	public String getPicture4() {
		return picture4;
	}

	public void setPicture4(String picture4) {
		this.picture4 = picture4;
	}

	public String getPicture5() {
		return picture5;
	}

	public void setPicture5(String picture5) {
		this.picture5 = picture5;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getUpdateAt() {
		return updateAt;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public int getRates() {
		return rates;
	}

	public void setRates(int rates) {
		this.rates = rates;
	}

	public int getIsAffiliation() {
		return isAffiliation;
	}

	public void setIsAffiliation(int isAffiliation) {
		this.isAffiliation = isAffiliation;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public int getNumOfRate() {
		return numOfRate;
	}

	public void setNumOfRate(int numOfRate) {
		this.numOfRate = numOfRate;
	}

	public int getDel() {
		return del;
	}

	public void setDel(int del) {
		this.del = del;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	/**
	 * Returns the live list, so changes a caller makes to it are changes to this merchant's
	 * outlets.
	 */
	public List<Outlet> getOutlets() {
		return outlets;
	}

	public void setOutlets(List<Outlet> outlets) {
		this.outlets = outlets;
	}
}
