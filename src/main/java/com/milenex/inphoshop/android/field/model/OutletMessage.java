/*
 * Outlet subtype that carries a push message's text, id, time, website link and two separate type
 * strings, each with a getter and setter.
 */
package com.milenex.inphoshop.android.field.model;

public class OutletMessage extends Outlet{
	private String pushMessage;
	private String pushMessageId;
	/**
	 * Time is held as text, with no parsing.
	 */
	private String pushMessageTime;
	private String pushWebsite;
	/**
	 * Kept separate from pushType: each has its own accessor pair, and neither constructor sets
	 * either one.
	 */
	private String type;
	private String pushType;
	public OutletMessage(){
		
	}
	
	/**
	 * Outlet's no-argument constructor runs implicitly, and website, type and pushType stay null
	 * until set.
	 */
	public OutletMessage(String pushMessage, String pushMessageId, String pushMessageTime)
	{
		
			
			this.pushMessage = pushMessage;
			this.pushMessageId = pushMessageId;
			this.pushMessageTime = pushMessageTime;
	}

	public String getPushMessage() {
		return pushMessage;
	}

	public void setPushMessage(String pushMessage) {
		this.pushMessage = pushMessage;
	}

	public String getPushMessageId() {
		return pushMessageId;
	}

	public void setPushMessageId(String pushMessageId) {
		this.pushMessageId = pushMessageId;
	}

	public String getPushMessageTime() {
		return pushMessageTime;
	}

	public void setPushMessageTime(String pushMessageTime) {
		this.pushMessageTime = pushMessageTime;
	}
	public void setPushWebsite(String pushWebsite){
		this.pushWebsite = pushWebsite;
	}
	public String getPushWebsite(){
		return pushWebsite;
	}

	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}
	public String getPushType() {
		return pushType;
	}
}
