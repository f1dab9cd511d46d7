/*
 * Pairs a promotion name with a point count.
 */
package com.milenex.inphoshop.android.field.model;

public class Point {
	private String promoName;
	private int points;
	
	/**
	 * Leaves promoName null and points at 0 until the setters run.
	 */
	public Point()
	{
		
	}
	
	public Point(String promoName, int points)
	{
		this.promoName = promoName;
		this.points = points;
	}

	public String getPromoName() {
		return promoName;
	}

	public void setPromoName(String promoName) {
		this.promoName = promoName;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}
	
}
