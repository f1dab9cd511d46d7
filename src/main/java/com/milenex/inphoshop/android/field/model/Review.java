/*
 * One user review made of a login name, a rating, a subject, body text and a review time, all kept
 * as strings with plain accessors.
 */
package com.milenex.inphoshop.android.field.model;

public class Review {
	/**
	 * rate and reviewAt are Strings, so sorting or averaging reviews needs parsing first, and text
	 * that does not parse is stored as it is.
	 */
	private String loginname, rate, subject, description, reviewAt;
		
	/**
	 * Leaves every field null for later setter calls.
	 */
	public Review(){
		
	}
	
	public Review(String loginname, String rate, String subject, String description, String reviewAt){
		this.loginname = loginname;
		this.rate = rate;
		this.subject = subject;
		this.description = description;
		this.reviewAt = reviewAt;
	}
	
	public String getLoginname() {
		return loginname;
	}
	public String getRate() {
		return rate;
	}
	public String getSubject() {
		return subject;
	}
	public String getDescription() {
		return description;
	}
	public String getReviewAt() {
		return reviewAt;
	}
	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setReviewAt(String reviewAt) {
		this.reviewAt = reviewAt;
	}
}
