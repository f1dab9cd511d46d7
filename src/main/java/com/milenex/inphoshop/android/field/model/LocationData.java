/*
 * An immutable position reading: latitude and longitude as doubles plus the time of the last log
 * as text, all fixed by the constructor with no setters to change them later.
 */
package com.milenex.inphoshop.android.field.model;

public class LocationData {

	private double latitude;
	private double longitude;
	private String lastLogTime;

	public LocationData(double latitude, double longitude, String lastLogTime) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.lastLogTime = lastLogTime;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getLastLogTime() {
		return lastLogTime;
	}
}
