/*
 * ItemizedOverlay reads the markers through size and createItem. That is why addOverlay calls
 * populate after every add; otherwise a new item would not be drawn or tappable. The openDeal
 * flag, fixed at construction, decides what onTap does. It either looks up a deal in the
 * DataCache's nearby list and opens it with outletId, or shows the tapped item in a dialog.
 */
package com.milenex.inphoshop.android.helper.maps;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.milenex.inphoshop.android.activity.view.DetailDealTask;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;

/**
 * Map markers drawn with one marker image. A tap shows the marker's title and snippet; when
 * openDeal is set, it opens instead the nearby deal at index, through its outlet.
 */
public class MapsOverlay extends ItemizedOverlay<OverlayItem> {

	private final ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private final Context context;
	private final boolean openDeal;
	/**
	 * Position in the DataCache nearby deal list; it stays 0 when the four-argument constructor is
	 * used.
	 */
	private int index;
	private String outletId;

	public MapsOverlay(Drawable defaultMarker, Context context, boolean openDeal, String outletId) {
		// boundCenterBottom anchors the marker image by its bottom centre, so its tip sits on the
		// point.
		super(boundCenterBottom(defaultMarker));
		this.context = context;
		this.openDeal = openDeal;
		this.outletId = outletId;
	}

	public MapsOverlay(Drawable defaultMarker, Context context, boolean openDeal, int index,
			String outletId) {
		this(defaultMarker, context, openDeal, outletId);
		this.index = index;
	}

	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	@Override
	protected boolean onTap(int i) {
		if (openDeal) {
			// The tapped position i is not used in this branch, so every marker of this overlay
			// opens the deal at index.
			String dealId = DataCache.getInstance().getNearbyDealList().get(index).getId();
			AsynctaskUtils.executeAsyncTaskParallel(new DetailDealTask(context, outletId), dealId);
		} else {
			OverlayItem item = overlays.get(i);
			new AlertDialog.Builder(context).setTitle(item.getTitle())
					.setMessage(item.getSnippet()).show();
		}
		// Returning true marks the tap as handled in both branches.
		return true;
	}
}
