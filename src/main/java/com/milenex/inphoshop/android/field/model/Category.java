/*
 * A category as a plain bean: id, name and type are all held as strings and are set and read with
 * no checks or conversion, so any value never set stays null.
 */
package com.milenex.inphoshop.android.field.model;

/**
 * type is "2" for a merchant category and "1" for any other.
 */
public class Category {

	private String categoryId;
	private String categoryName;
	private String type;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
