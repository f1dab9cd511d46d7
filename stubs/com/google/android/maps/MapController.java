/* Stand-in for Google Maps v1: keeps the map's centre and zoom. */
package com.google.android.maps;

public class MapController {

	GeoPoint center;
	int zoom;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}
}
