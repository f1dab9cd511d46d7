/*
 * A mall as a mutable Serializable bean with every field held as a string, coordinates included,
 * so callers parse latitude and longitude themselves before using them as numbers.
 * serialVersionUID is fixed at 1, so stored copies stay readable while the fields stay the same.
 * Nothing is checked on set, and fields never set stay null.
 */
package com.milenex.inphoshop.android.field.model;

import java.io.Serializable;

public class Mall implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mallID;
	private String mallName;
	private String mallAddress;
	private String mallImage;
	/**
	 * Unlike Deal and Outlet, which hold coordinates as doubles, these stay text, and a
	 * non-numeric value only fails where a caller parses it.
	 */
	private String latitude;
	private String longitude;
	private String phone;
	private String openTime;
	private String webSite;
	private String updateat;
	private String mallCode;

	public String getMallID() {
		return mallID;
	}

	public void setMallID(String mallID) {
		this.mallID = mallID;
	}

	public String getMallName() {
		return mallName;
	}

	public void setMallName(String mallName) {
		this.mallName = mallName;
	}

	public String getMallAddress() {
		return mallAddress;
	}

	public void setMallAddress(String mallAddress) {
		this.mallAddress = mallAddress;
	}

	public String getMallImage() {
		return mallImage;
	}

	public void setMallImage(String mallImage) {
		this.mallImage = mallImage;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getUpdateat() {
		return updateat;
	}

	public void setUpdateat(String updateat) {
		this.updateat = updateat;
	}

	public String getMallCode() {
		return mallCode;
	}

	public void setMallCode(String mallCode) {
		this.mallCode = mallCode;
	}
}
