/*
 * A loyalty card and its holder, built in one of two shapes: with Date values for birth and
 * expiry, or with the birthday as text from a form. Each constructor sets only its own date fields
 * and leaves the others null, so callers read getDob or getBirthday according to which shape they
 * built. Only the point list can change after construction.
 */
package com.milenex.inphoshop.android.field.model;

import java.util.Date;
import java.util.List;

public class Loyalty {

	private String loyaltyCardId;
	private String fullName;
	private String phone;
	/**
	 * dob and birthday are never both set: the first constructor fills dob and the second fills
	 * birthday.
	 */
	private Date dob;
	private String birthday;
	private String email;
	/**
	 * Only the first constructor sets the expiry date, so a card built from a form has none.
	 */
	private Date expiredDate;
	/**
	 * Null until setPointList is called; neither constructor creates a list.
	 */
	private List<Point> pointList;

	/**
	 * A card as stored and as the server describes it.
	 */
	public Loyalty(String loyaltyCardId, String fullName, String phone, Date dob, String email,
			Date expiredDate) {
		this.loyaltyCardId = loyaltyCardId;
		this.fullName = fullName;
		this.phone = phone;
		this.dob = dob;
		this.email = email;
		this.expiredDate = expiredDate;
	}

	/**
	 * A card as a form gives it: the birthday is the picker's text (d/M/yyyy), sent unchanged.
	 */
	public Loyalty(String loyaltyCardId, String fullName, String phone, String birthday,
			String email) {
		this.loyaltyCardId = loyaltyCardId;
		this.fullName = fullName;
		this.phone = phone;
		this.birthday = birthday;
		this.email = email;
	}

	public String getLoyaltyCardId() {
		return loyaltyCardId;
	}

	public String getFullName() {
		return fullName;
	}

	public String getPhone() {
		return phone;
	}

	public Date getDob() {
		return dob;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getEmail() {
		return email;
	}

	public Date getExpiredDate() {
		return expiredDate;
	}

	public List<Point> getPointList() {
		return pointList;
	}

	public void setPointList(List<Point> pointList) {
		this.pointList = pointList;
	}
}
