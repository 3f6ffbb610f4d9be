/* Stand-in for the Google Maps add-on (com.google.android.maps): a point on the map in microdegrees. */
package com.google.android.maps;

/**
 * A latitude and longitude, each held as degrees times 1E6 (45.5 degrees is 45500000).
 */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
