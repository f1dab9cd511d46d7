/*
 * Plain data holder for one advertisement entry with six string fields, each with a getter and
 * setter. The fields are filled either all at once by the six-argument constructor, or one by one
 * after the empty constructor leaves them null.
 */
package com.milenex.inphoshop.android.field.model;

public class Ads {
	 
	private String id;
	private String url;
	private String img;
	/**
	 * Protected rather than private, so subclasses such as BannerImage can assign it directly in
	 * their own constructors.
	 */
	protected String extid;
	private String promotionid;
	private String filetype;

	public Ads() {
	};

	public Ads(String id, String url, String img, String extid, String promotionid,  String filetype)
	{
		this.id = id;
		this.url = url;
		this.img = img;
		this.extid = extid;
		this.promotionid = promotionid;
		this.filetype = filetype;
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
}
