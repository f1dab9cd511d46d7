/*
 * Stand-in for Google Maps v1 ItemizedOverlay: a list of markers (their Drawable is not drawn).
 * A tap on item i (by the caller, as the map would) reaches onTap(i).
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected static Drawable boundCenterBottom(Drawable balloon) {
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected void populate() {
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** The tap that the map would deliver on the marker at index. */
	public boolean tap(int index) {
		return onTap(index);
	}
}
