/*
 * Tests the map tab and the tab host through Robolectric. Tasks are seeded, the map is built with
 * the location fixed at Ottawa, then markers are counted, tapped by pixel, and the go-to dialog is
 * filled and confirmed. The projection converts between map points and pixels, so positions are
 * checked in microdegrees.
 */
package ca.fenvato.android.todonearby;

import static ca.fenvato.android.todonearby.TaskTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.widget.EditText;

import ca.fenvato.android.todonearby.task.Task;
import ca.fenvato.android.todonearby.util.Util;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	private TaskMap map;
	private MapView mapView;

	/**
	 * The cache is loaded and the location fixed before the activity is built, so markers and
	 * centre start from a known state.
	 */
	private void open() {
		app().loadTasks();
		app().setMyCurruntLocation(Util.OTTAWA_GEO_POINT);
		map = Robolectric.buildActivity(TaskMap.class).setup().get();
		mapView = map.findViewById(R.id.mapview);
	}

	private GeoPoint centre() {
		// Reads the centre back through the projection at the middle pixel.
		return mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
	}

	private void goTo(String address) {
		map.onOptionsItemSelected(new RoboMenuItem(TaskMap.MENU_ITEM_GOTO_NEW_LOC));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.address)).setText(address);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the geocoded answer move the map, or show the not-found toast, before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void markerPerTaskAndTapOpensItsEditor() {
		addTask("Far", "9 Far Rd", 45.4344, -75.6979);
		Task near = addTask("Near", "1 Main St", 45.4249, -75.6979);
		open();
		int markers = 0;
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				markers += ((ItemizedOverlay<?>) overlay).size();
			}
		}
		// One marker for each stored task, near or far, summed over every itemized overlay.
		assertEquals(2, markers);

		// The marker stands above its point.
		Point pixel = mapView.getProjection().toPixels(near.getGeoPoint(), null);
		// A tap 10 px above the point hits the marker's image; the dialog then shows the task's
		// name as title and its address as message.
		tap(mapView, pixel.x, pixel.y - 10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Near", shadowOf(dialog).getTitle());
		assertEquals("1 Main St", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent edit = shadowOf(map).getNextStartedActivity();
		assertEquals(TaskMapEditor.class.getName(), edit.getComponent().getClassName());
		assertEquals("" + near.getTask_id(), edit.getStringExtra("task_id"));
	}

	@Test
	public void goToAddressMovesMapOrSaysNotFound() {
		geocodes(null, 0, 0);
		open();
		goTo("Nowhere");
		assertEquals(map.getString(R.string.msg_err_no_address_found), ShadowToast.getTextOfLatestToast());

		geocodes("Toronto", 43.6532, -79.3832);
		goTo("Toronto");
		// A 0.001° tolerance allows for rounding to whole microdegrees and to pixel centring.
		assertEquals(43.6532, centre().getLatitudeE6() / 1E6, 0.001);
		assertEquals(-79.3832, centre().getLongitudeE6() / 1E6, 0.001);
	}

	@Test
	public void tabsOpenOnListAndSwitchToMap() {
		TaskTab tabs = Robolectric.buildActivity(TaskTab.class).setup().get();
		// The list tab is current at start, and switching to index 1 starts TaskMap in the same
		// local activity manager.
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof TaskList);
		tabs.getTabHost().setCurrentTab(1);
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof TaskMap);
	}
}
