/*
 * Record of one deal access event: an int id, a type, text content, a creation timestamp and a
 * status, each stored as given and exposed through a getter and setter. The class constants spell
 * out type and status strings, but nothing here checks that stored values match them.
 */
package com.milenex.inphoshop.android.field.model;

public class DealAccess {
	/**
	 * The status and type fields are Strings, so matching one against these constants needs equals
	 * rather than ==, and the match is case-sensitive.
	 */
	public final static String STATUS_FAILED = "FAILED";
	public final static String STATUS_NORMAL = "NORMAL";
	public final static String STATUS_SEND = "SEND";
	public final static String TYPE_DETAIL = "detail";
	public final static String TYPE_LOCATION = "location";

	private int dealaccess_id;
	private String dealaccess_type;
	private String dealaccess_content;
	/**
	 * Creation time is kept as text, with no parsing or format check.
	 */
	private String dealaccess_createdat;
	private String dealaccess_status;

	public DealAccess(int dealaccess_id, String dealaccess_type, String dealaccess_content, String dealaccess_createdat,
			String dealaccess_status) {
		this.dealaccess_id = dealaccess_id;
		this.dealaccess_type = dealaccess_type;
		this.dealaccess_createdat = dealaccess_createdat;
		this.setDealaccess_content(dealaccess_content);
		this.dealaccess_status = dealaccess_status;
	}

	public int getDealaccess_id() {
		return dealaccess_id;
	}

	public void setDealaccess_id(int dealaccess_id) {
		this.dealaccess_id = dealaccess_id;
	}

	public String getDealaccess_type() {
		return dealaccess_type;
	}

	public void setDealaccess_type(String dealaccess_type) {
		this.dealaccess_type = dealaccess_type;
	}

	public String getDealaccess_createdat() {
		return dealaccess_createdat;
	}

	public void setDealaccess_createdat(String dealaccess_createdat) {
		this.dealaccess_createdat = dealaccess_createdat;
	}

	public String getDealaccess_status() {
		return dealaccess_status;
	}

	public void setDealaccess_status(String dealaccess_status) {
		this.dealaccess_status = dealaccess_status;
	}

	public String getDealaccess_content() {
		return dealaccess_content;
	}

	public void setDealaccess_content(String dealaccess_content) {
		this.dealaccess_content = dealaccess_content;
	}
}
