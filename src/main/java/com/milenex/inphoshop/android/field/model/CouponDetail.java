/*
 * Deal subtype that carries a coupon type, a coupon code and a redemption time on top of the
 * fields set through Deal.
 */
package com.milenex.inphoshop.android.field.model;

public class CouponDetail extends Deal {
	private String redeemAt;
	private String couponType;
	private String couponCode;

	public CouponDetail(String id, String name, String brief, String couponType, String merchantname,
			String couponCode, String picture1name) {
		// Passes fixed values for the remaining Deal parameters: empty strings, the literal "true"
		// and 0. redeemAt stays null until setRedeemAt is called.
		super(id, name, brief, merchantname, "", "true", picture1name, "", 0);
		this.couponType = couponType;
		this.couponCode = couponCode;
	}

	public String getCouponType() {
		return couponType;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public String getRedeemAt() {
		return redeemAt;
	}

	public void setRedeemAt(String redeemAt) {
		this.redeemAt = redeemAt;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
}
