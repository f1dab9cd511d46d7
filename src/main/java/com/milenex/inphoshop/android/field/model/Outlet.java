/*
 * An outlet as a mutable bean: names, up to three phones with three extension fields, level, unit,
 * address, opening time, postcode, coordinates, floor data, the owning merchant, a delete flag and
 * a deal id. It is filled either by the fifteen-argument constructor or field by field through the
 * setters, with no checks or derived values. Fields never set stay null, 0 or 0.0.
 */
package com.milenex.inphoshop.android.field.model;

public class Outlet {

	private String id;
	private String outletname;
	private String phone;
	private String phone2;
	private String phone3;
	private String ext1;
	private String ext2;
	private String ext3;
	private String level;
	private String unit;
	private String location;
	private String opentime;
	private String zipcode;
	private String floorUnitId;
	private String floorUnitName;
	private double latitude;
	private double longtitude;
	/**
	 * floorId and floor are independent: setting the Floor object does not change floorId, and the
	 * reverse holds too.
	 */
	private int floorId;
	private Floor floor;
	/**
	 * A link back to the merchant; Merchant.addOutlet does not set it, so whoever adds the outlet
	 * sets it separately if needed.
	 */
	private Merchant merchant;
	private int del;
	private String dealID;

	/**
	 * Leaves every field at its default, for code that fills the outlet through the setters.
	 */
	public Outlet() {
	}

	/**
	 * Longitude comes before latitude in the parameter list: new Outlet(id, name, phone, level,
	 * unit, location, 103.8, 1.35, ...) stores longtitude 103.8 and latitude 1.35. The floor
	 * fields, merchant, del and dealID are left unset.
	 */
	public Outlet(String id, String outletname, String phone, String level, String unit,
			String location, double longitude, double latitude, String opentime, String zipcode,
			String phone2, String phone3, String ext1, String ext2, String ext3) {
		this.id = id;
		this.outletname = outletname;
		this.phone = phone;
		this.level = level;
		this.unit = unit;
		this.location = location;
		this.longtitude = longitude;
		this.latitude = latitude;
		this.opentime = opentime;
		this.zipcode = zipcode;
		this.phone2 = phone2;
		this.phone3 = phone3;
		this.ext1 = ext1;
		this.ext2 = ext2;
		this.ext3 = ext3;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOutletname() {
		return outletname;
	}

	public void setOutletname(String outletname) {
		this.outletname = outletname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getPhone3() {
		return phone3;
	}

	public void setPhone3(String phone3) {
		this.phone3 = phone3;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getFloorUnitId() {
		return floorUnitId;
	}

	public void setFloorUnitId(String floorUnitId) {
		this.floorUnitId = floorUnitId;
	}

	public String getFloorUnitName() {
		return floorUnitName;
	}

	public void setFloorUnitName(String floorUnitName) {
		this.floorUnitName = floorUnitName;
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

	public int getFloorId() {
		return floorId;
	}

	public void setFloorId(int floorId) {
		this.floorId = floorId;
	}

	public Floor getFloor() {
		return floor;
	}

	public void setFloor(Floor floor) {
		this.floor = floor;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	/**
	 * The delete-flag and deal-id accessors begin with a capital letter, so callers use GetDel,
	 * SetDel, GetDealID and SetDealID exactly as written.
	 */
	public int GetDel() {
		return del;
	}

	public void SetDel(int del) {
		this.del = del;
	}

	public String GetDealID() {
		return dealID;
	}

	public void SetDealID(String dealID) {
		this.dealID = dealID;
	}
}
