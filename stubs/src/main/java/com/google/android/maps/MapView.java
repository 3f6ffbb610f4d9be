/* Stand-in for the Google Maps add-on (com.google.android.maps): the map view, drawn as a plain background under its overlays. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A map with no tiles: it paints a plain background, then its overlays in list order. Touches
 * and taps go to the overlays, the last one first.
 */
public class MapView extends View {

	private static final int BACKGROUND_COLOR = 0xFFE8E4DC;

	// Set by MapController and read by Projection.
	GeoPoint center = new GeoPoint(0, 0);
	int zoomLevel = MapController.MIN_ZOOM;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final int touchSlop;

	// The gesture under way: where it went down, and whether it can still be a tap.
	private float downX;
	private float downY;
	private boolean maybeTap;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * The live list of overlays this view draws, in drawing order.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * The plain map has no zoom controls, imagery or traffic to show: these change nothing.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
	}

	public void setTraffic(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND_COLOR);
		long when = getDrawingTime();
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true, when);
			overlay.draw(canvas, this, false, when);
		}
	}

	/**
	 * Passes the event to the overlays, the last one first, until one handles it. When the
	 * finger comes up within the touch slop of where it went down, the tap goes to the overlays'
	 * onTap the same way. Always returns true, so the rest of the gesture comes here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Overlays may change the list while handling the event, so a copy is walked.
		List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
		for (int i = snapshot.size() - 1; i >= 0; i--) {
			if (snapshot.get(i).onTouchEvent(event, this)) {
				break;
			}
		}

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				maybeTap = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isWithinSlop(event)) {
					maybeTap = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (maybeTap && isWithinSlop(event)) {
					dispatchTap(event);
				}
				maybeTap = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_CANCEL:
				maybeTap = false;
				break;
		}
		return true;
	}

	private boolean isWithinSlop(MotionEvent event) {
		float dx = event.getX() - downX;
		float dy = event.getY() - downY;
		return dx * dx + dy * dy <= touchSlop * touchSlop;
	}

	private void dispatchTap(MotionEvent event) {
		GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
		// Taken after the touch pass, so the tap goes to the overlays now on the map.
		List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
		for (int i = snapshot.size() - 1; i >= 0; i--) {
			if (snapshot.get(i).onTap(point, this)) {
				break;
			}
		}
	}
}
