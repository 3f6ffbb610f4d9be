/* Stand-in for the Google Maps add-on (com.google.android.maps): an overlay of tappable markers. */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one marker per item and finds the item under a tap. Subclasses give the items through
 * size() and createItem(), and call populate() after each change.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the marker's bounds from its intrinsic size so that its bottom centre sits on the
	 * item's point, and returns the marker.
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items from size() and createItem(); they are the ones drawn and hit-tested.
	 */
	protected final void populate() {
		List<Item> read = new ArrayList<Item>();
		int count = size();
		for (int i = 0; i < count; i++) {
			read.add(createItem(i));
		}
		items = read;
	}

	/**
	 * Called when the item at index is tapped. Returns true when the tap was handled.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Draws the marker at each item's point in the normal pass; nothing is drawn for the shadow.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point pixel = new Point();
		for (Item item : items) {
			projection.toPixels(item.getPoint(), pixel);
			canvas.save();
			canvas.translate(pixel.x, pixel.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Finds the item whose marker covers the tapped pixel, the last drawn first, and returns
	 * onTap(index) for it; false when no marker is hit.
	 */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tapped = projection.toPixels(point, null);
		Rect bounds = defaultMarker.getBounds();
		Point pixel = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			projection.toPixels(items.get(i).getPoint(), pixel);
			// Edges count as inside, so a tap right on the item's point hits it.
			if (tapped.x >= pixel.x + bounds.left && tapped.x <= pixel.x + bounds.right
					&& tapped.y >= pixel.y + bounds.top && tapped.y <= pixel.y + bounds.bottom) {
				return onTap(i);
			}
		}
		return false;
	}
}
