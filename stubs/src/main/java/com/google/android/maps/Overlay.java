/* Stand-in for the Google Maps add-on (com.google.android.maps): a layer drawn over the map. */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A layer that a MapView draws and passes touches and taps to. Every method does nothing by
 * default; subclasses override the ones they need.
 */
public abstract class Overlay {

	/**
	 * Draws this layer. MapView calls it twice per frame: first with shadow true, then false.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Calls the three-argument draw. The result is not used to redraw again.
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/**
	 * Returns true when this layer handled the event, so layers below it do not get it.
	 */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	/**
	 * Returns true when this layer handled the tap at the given point.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
