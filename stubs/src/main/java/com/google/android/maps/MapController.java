/* Stand-in for the Google Maps add-on (com.google.android.maps): moves and zooms a MapView. */
package com.google.android.maps;

/**
 * Moves the centre of its MapView and sets its zoom level. Moves are done at once, without
 * animation.
 */
public class MapController {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		animateTo(point, null);
	}

	/**
	 * Centres the map on the point, then runs whenDone (when not null). A null point leaves the
	 * centre where it was.
	 */
	public void animateTo(GeoPoint point, Runnable whenDone) {
		if (point != null) {
			mapView.center = point;
		}
		mapView.invalidate();
		if (whenDone != null) {
			whenDone.run();
		}
	}

	/**
	 * Sets the zoom level, kept within 1 to 21, and returns the level set.
	 */
	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return mapView.zoomLevel;
	}
}
