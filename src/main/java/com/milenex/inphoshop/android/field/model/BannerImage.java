/*
 * Ad variant that holds an image count and a delay alongside the inherited external id, with every
 * value kept as a raw string.
 */
package com.milenex.inphoshop.android.field.model;

public class BannerImage extends Ads{
	private String numOfImage;
	private String delay;
	
	public BannerImage(){
		
	}
	
	/**
	 * Only extid among the inherited fields is set here, so the other Ads fields stay null.
	 */
	public BannerImage(String extid, String numOfImage,String delay){
			this.extid = extid;	
			this.numOfImage = numOfImage;
			this.delay = delay;
	}

	public String getNumOfImage() {
		return numOfImage;
	}

	public void setNumOfImage(String numOfImage) {
		this.numOfImage = numOfImage;
	}

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}
	
	
	
}
