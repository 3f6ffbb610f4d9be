/*
 * Drives the task editor and the camera screen through Robolectric. Each test seeds stored tasks
 * or geocoder answers and builds TaskMapEditor with a task_id extra, where "-1" means a new task.
 * It then clicks buttons or menu items and checks what reached the application's task store and
 * cache. Geocoder answers come from HostShadows.GivenGeocoder, so addresses are known in advance.
 */
package ca.fenvato.android.todonearby;

import static ca.fenvato.android.todonearby.TaskTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.FrameLayout;

import ca.fenvato.android.todonearby.task.Task;
import ca.fenvato.android.todonearby.util.Util;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	private TaskMapEditor editor;

	/**
	 * Loads the store before the activity is built and fixes the current location at Ottawa, so a
	 * new task starts from a known point; the editor takes task_id as a string.
	 */
	private void open(String taskId) {
		// The list has set the current location before the editor opens.
		app().loadTasks();
		app().setMyCurruntLocation(Util.OTTAWA_GEO_POINT);
		Intent intent = new Intent(app(), TaskMapEditor.class).putExtra("task_id", taskId);
		editor = Robolectric.buildActivity(TaskMapEditor.class, intent).setup().get();
	}

	private EditText field(int id) {
		return editor.findViewById(id);
	}

	@Test
	public void addSavesNamedTaskThatOutlivesRestart() throws Exception {
		geocodes("1 Main St", 45.4244, -75.6978);
		open("-1");
		// The address is looked up from the current location on another thread.
		for (int i = 0; i < 100 && field(R.id.address).getText().length() == 0; i++) {
			Thread.sleep(20);
			// Idling runs what the worker thread posted back to the main looper; without it the
			// field stays empty until the loop gives up after about two seconds (100 × 20 ms).
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The looked-up address is shown with a trailing space, so the expected text ends in one.
		assertEquals("1 Main St ", field(R.id.address).getText().toString());
		// The geocoder shadow records the thread of the reverse lookup, which must differ from the
		// main looper's thread.
		assertNotSame(Looper.getMainLooper().getThread(), HostShadows.GivenGeocoder.lookupThread);
		field(R.id.taskname).setText("Milk");
		editor.findViewById(R.id.buttonAdd).performClick();
		assertTrue(editor.isFinishing());
		assertEquals("Milk", storedNames());

		// Dropping the cache and reloading makes the saved task come back from the database, as
		// after a restart.
		app().setCurrentTasks(null);
		app().loadTasks();
		Task saved = app().getCurrentTasks().get(0);
		assertEquals("Milk / 1 Main St", saved.getTask_name() + " / " + saved.getTask_address());
		assertEquals(Util.OTTAWA_GEO_POINT.getLatitudeE6(), saved.getGeoPoint().getLatitudeE6());
	}

	@Test
	public void newTaskWithNoFixStartsAtDefaultPointAndWaitsForOne() {
		geocodes(null, 0, 0);
		// Unlike open(), no current location is set, so the current-location button only shows the
		// waiting toast and the saved point falls back to Ottawa.
		app().loadTasks();
		Intent intent = new Intent(app(), TaskMapEditor.class).putExtra("task_id", "-1");
		editor = Robolectric.buildActivity(TaskMapEditor.class, intent).setup().get();
		editor.findViewById(R.id.buttonCurLoc).performClick();
		assertEquals(editor.getString(R.string.msg_info_gps_waiting_for_location), ShadowToast.getTextOfLatestToast());
		field(R.id.taskname).setText("Milk");
		field(R.id.address).setText("1 Main St");
		editor.findViewById(R.id.buttonAdd).performClick();
		assertEquals(Util.OTTAWA_GEO_POINT.getLatitudeE6(), app().getCurrentTasks().get(0).getGeoPoint().getLatitudeE6());
	}

	@Test
	public void emptyNameIsRefused() {
		geocodes(null, 0, 0);
		open("-1");
		field(R.id.address).setText("1 Main St");
		editor.findViewById(R.id.buttonAdd).performClick();
		assertEquals(editor.getString(R.string.msg_err_add_task), ShadowToast.getTextOfLatestToast());
		// An empty name keeps the editor open and stores nothing, even with an address filled in.
		assertFalse(editor.isFinishing());
		assertEquals("", storedNames());
	}

	@Test
	public void editRenamesTask() {
		Task task = addTask("Milk", "1 Main St", 45.4249, -75.6979);
		addTask("Eggs", "2 Main St", 45.4249, -75.6979);
		open("" + task.getTask_id());
		assertEquals("Milk", field(R.id.taskname).getText().toString());
		field(R.id.taskname).setText("Bread");
		// Menu item id 1 saves the edit; the untouched second task shows that only the chosen row
		// changed.
		editor.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals("Bread,Eggs", storedNames());
	}

	@Test
	public void zoomStopsAtLimitsAndTapMovesTaskPoint() {
		Task task = addTask("Milk", "1 Main St", 45.4249, -75.6979);
		open("" + task.getTask_id());
		MapView map = editor.findViewById(R.id.mapview);
		assertEquals(15, map.getZoomLevel());
		for (int i = 0; i < 8; i++) {
			editor.findViewById(R.id.buttonZoomIn).performClick();
		}
		// Starting at 15, eight zoom-ins would reach 23, so ending at 21 shows the upper limit; 25
		// zoom-outs from 21 stop at 1.
		assertEquals(21, map.getZoomLevel());
		for (int i = 0; i < 25; i++) {
			editor.findViewById(R.id.buttonZoomOut).performClick();
		}
		assertEquals(1, map.getZoomLevel());

		// Zoom goes back to 15 before the projection is read, so the expected point and the tap
		// use the same pixel mapping.
		map.getController().setZoom(15);
		GeoPoint tapped = map.getProjection().fromPixels(map.getWidth() / 4, map.getHeight() / 4);
		tap(map, map.getWidth() / 4, map.getHeight() / 4);
		editor.onOptionsItemSelected(new RoboMenuItem(1));
		GeoPoint saved = app().getTask(task.getTask_id()).getGeoPoint();
		assertEquals(tapped.getLatitudeE6(), saved.getLatitudeE6());
		assertEquals(tapped.getLongitudeE6(), saved.getLongitudeE6());
		// Upper-left pixels lie north of the map centre, so the moved point must be north of the
		// task's old latitude.
		assertTrue(saved.getLatitudeE6() > 45424900);
	}

	@Test
	public void cameraShotIsSavedAndUseOpensEditor() throws Exception {
		TaskCameraPreview camera = Robolectric.buildActivity(TaskCameraPreview.class).setup().get();
		FrameLayout frame = camera.findViewById(R.id.frame);
		// The preview surface is the frame's last child.
		SurfaceView preview = (SurfaceView) frame.getChildAt(frame.getChildCount() - 1);
		// The host tells the view that its surface is ready.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			// Robolectric creates no real surface, so the callbacks are fired by hand; this opens
			// the camera that the shot button needs.
			callback.surfaceCreated(preview.getHolder());
		}
		camera.findViewById(R.id.btnShot_Local).performClick();
		assertTrue(new File(camera.getFilesDir(), "capture.jpg").exists());

		camera.onOptionsItemSelected(new RoboMenuItem(TaskCameraPreview.MENU_ITEM_USE));
		Intent next = shadowOf(camera).getNextStartedActivity();
		assertEquals(TaskMapEditor.class.getName(), next.getComponent().getClassName());
		assertEquals("-1", next.getStringExtra("task_id"));
	}
}
