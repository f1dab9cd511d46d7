/*
 * Self-contained ad record that repeats the Ads fields and adds an image URL, a merchant id, a
 * block status, a counter and a type. It does not extend Ads, so it cannot be passed where an Ads
 * is expected. The class constants sit beside the int blockStatus and String type fields, but no
 * setter checks values against them.
 */
package com.milenex.inphoshop.android.field.model;

public class FullAds {
	/**
	 * Both are plain ints, and setBlockStatus stores any int, so values other than 0 and 1 pass
	 * through unchanged.
	 */
	public final static int STATUS_NORMAL = 0;
	public final static int STATUS_BLOCK = 1;
	public final static String TYPE_TOP = "Top";
	public final static String TYPE_BOTTOM = "Bottom";
	public final static String TYPE_COVER = "Cover";
	
	private String id,url,img,extid,promotionid,filetype,type;
	private String imageURL, merchantID;	
	private int blockStatus, counter;

	public FullAds()
	{
		
	}
	/**
	 * Some fields go through their public setters and others are assigned directly, and both ways
	 * only store the value. A subclass that overrides one of those setters would have its version
	 * called during construction.
	 */
	public FullAds(String id, String imageURL, String url, String img, String extid, String promotionid,  String filetype, String merchantID, int blockStatus, int counter, String type)
	{
		this.id = id;
		setImageURL(imageURL);		
		this.url = url;
		this.img = img;
		this.extid = extid;
		this.promotionid = promotionid;
		this.filetype = filetype;
		setMerchantID(merchantID);
		setBlockStatus(blockStatus);
		setCounter(counter);
		this.type= type;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getExtid() {
		return extid;
	}

	public void setExtid(String extid) {
		this.extid = extid;
	}

	public String getPromotionid() {
		return promotionid;
	}

	public void setPromotionid(String promotionid) {
		this.promotionid = promotionid;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public String getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}
	public int getBlockStatus() {
		return blockStatus;
	}

	public void setBlockStatus(int blockStatus) {
		this.blockStatus = blockStatus;
	}
	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
