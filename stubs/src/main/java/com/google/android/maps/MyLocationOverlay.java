/* Stand-in for the Google Maps add-on (com.google.android.maps): an overlay that follows the device's location. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;

/**
 * Listens to the enabled location providers while enabled, keeps the latest fix and marks it on
 * the map with a small dot.
 */
public class MyLocationOverlay extends Overlay {

	private static final float DOT_RADIUS_DP = 6f;

	private final MapView mapView;
	private final LocationManager locationManager;
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Location fix;
	private boolean listening;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			fix = location;
			mapView.invalidate();
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		dotPaint.setColor(0xFF1A73E8);
		dotPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Asks each enabled provider for updates on the main thread and takes the most recent of
	 * their last known fixes. Returns false when no provider is enabled.
	 */
	public boolean enableMyLocation() {
		if (listening) {
			locationManager.removeUpdates(listener);
		}
		List<String> providers = locationManager.getProviders(true);
		Location latest = null;
		for (String provider : providers) {
			locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && (latest == null || last.getTime() > latest.getTime())) {
				latest = last;
			}
		}
		listening = !providers.isEmpty();
		if (latest != null && (fix == null || latest.getTime() >= fix.getTime())) {
			fix = latest;
			mapView.invalidate();
		}
		return listening;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(listener);
		listening = false;
	}

	/**
	 * The latest fix in microdegrees, or null while there is none.
	 */
	public GeoPoint getMyLocation() {
		if (fix == null) {
			return null;
		}
		return new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
	}

	/**
	 * No compass is drawn; this only answers that the call was taken.
	 */
	public boolean enableCompass() {
		return true;
	}

	public void disableCompass() {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint point = getMyLocation();
		if (shadow || point == null) {
			return;
		}
		Point pixel = mapView.getProjection().toPixels(point, null);
		float radius = DOT_RADIUS_DP * mapView.getResources().getDisplayMetrics().density;
		canvas.drawCircle(pixel.x, pixel.y, radius, dotPaint);
	}
}
