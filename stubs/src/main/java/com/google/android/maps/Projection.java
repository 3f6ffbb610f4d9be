/* Stand-in for the Google Maps add-on (com.google.android.maps): turns map points into view pixels and back. */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Web Mercator with 256-pixel tiles: at zoom z the whole world is 256 * 2^z pixels wide and high.
 * The map centre is drawn at the middle of the view.
 */
public class Projection {

	private static final double MAX_LATITUDE = 85.05112878;

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Writes the view pixel of the point into out (a new Point when out is null) and returns it.
	 * Of the copies of the world side by side, the one nearest the centre is used.
	 */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double worldSize = worldSize();
		GeoPoint center = mapView.center;
		double dx = worldX(point, worldSize) - worldX(center, worldSize);
		double dy = worldY(point, worldSize) - worldY(center, worldSize);
		if (dx > worldSize / 2) {
			dx -= worldSize;
		}
		else if (dx < -worldSize / 2) {
			dx += worldSize;
		}
		out.x = (int) Math.round(dx + mapView.getWidth() / 2);
		out.y = (int) Math.round(dy + mapView.getHeight() / 2);
		return out;
	}

	/**
	 * Returns the point shown at the view pixel (x, y). Longitudes are brought back within
	 * -180 to 180 degrees.
	 */
	public GeoPoint fromPixels(int x, int y) {
		double worldSize = worldSize();
		GeoPoint center = mapView.center;
		double wx = worldX(center, worldSize) + x - mapView.getWidth() / 2;
		double wy = worldY(center, worldSize) + y - mapView.getHeight() / 2;

		double longitude = wx / worldSize * 360.0 - 180.0;
		longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * wy / worldSize))));

		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, mapView.zoomLevel);
	}

	private static double worldX(GeoPoint point, double worldSize) {
		return (point.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize;
	}

	private static double worldY(GeoPoint point, double worldSize) {
		double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.getLatitudeE6() / 1E6));
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}
}
