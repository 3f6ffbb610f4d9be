/*
 * Tests the task list screen and the loading start screen through Robolectric. Tasks are seeded in
 * the store, the list activity is built, and rows, header text, context-menu entries, options-menu
 * items and dialog buttons are driven directly. Results are read back from the adapter, the stored
 * names, started intents, toasts and the latest dialog.
 */
package ca.fenvato.android.todonearby;

import static ca.fenvato.android.todonearby.TaskTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ListTest {

	private TaskList list;
	private ListView listView;

	/**
	 * populateItems lays out the rows, so getChildAt(0) exists for the long-presses in
	 * contextItem.
	 */
	private void open() {
		list = Robolectric.buildActivity(TaskList.class).setup().get();
		listView = list.findViewById(android.R.id.list);
		shadowOf(listView).populateItems();
	}

	private String row(int position) {
		// Asks the adapter for a new row view (convertView null) and reads its name and address
		// fields.
		View row = listView.getAdapter().getView(position, null, listView);
		return ((TextView) row.findViewById(R.id.task_name)).getText() + " / "
				+ ((TextView) row.findViewById(R.id.task_address)).getText();
	}

	private String header() {
		return ((TextView) list.findViewById(R.id.location_text)).getText().toString();
	}

	/** Long-presses the first row and picks an entry of its context menu. */
	private void contextItem(int index) {
		listView.getChildAt(0).performLongClick();
		// The tests below use index 1 for delete, 2 for share, 3 for directions, 4 for search
		// nearby and 5 for radar.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	/** The options menu as it is when the user opens it. */
	private RoboMenu menu() {
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		// Preparing the menu as well as creating it gives the items as the user would see them,
		// since the local/all items depend on the current filter.
		list.onPrepareOptionsMenu(menu);
		return menu;
	}

	private void clickOption(int id) {
		list.onOptionsItemSelected(menu().findItem(id));
	}

	private void ok(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling finishes work the button posted to the main looper before the test checks its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsLoadingThenOpensTabs() throws Exception {
		addTask("Milk", "1 Main St", 45.4249, -75.6979);
		// Clearing the cache makes Start_TaskTab load the tasks itself while its progress dialog
		// shows.
		app().setCurrentTasks(null);
		Start_TaskTab start = Robolectric.buildActivity(Start_TaskTab.class).setup().get();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals(start.getString(R.string.msg_info_loading_please_wait_), shadowOf(loading).getMessage());
		// The tab screen starts only once loading has ended, by which point the dialog has been
		// dismissed.
		Intent next = TaskTestSupport.awaitNextStarted(start);
		assertEquals(TaskTab.class.getName(), next.getComponent().getClassName());
		assertFalse(loading.isShowing());
		assertEquals(1, app().getcurrentTasks_size());
	}

	@Test
	public void launchClosedWhileLoadingOpensNothing() throws Exception {
		ActivityController<Start_TaskTab> start = Robolectric.buildActivity(Start_TaskTab.class).setup();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Destroying the start screen while it loads must dismiss the dialog, and awaitNextStarted
		// then finds no tab screen started.
		start.pause().stop().destroy();
		assertFalse(loading.isShowing());
		assertNull(TaskTestSupport.awaitNextStarted(start.get()));
	}

	@Test
	public void listShowsLocalOrAllTasksAndAlarmIndicator() {
		// The default location is Ottawa and the default radius 200 m.
		addTask("Far", "9 Far Rd", 45.4344, -75.6979);
		// The two tasks are 0.0095° of latitude apart, about 1.06 km, so at most one of them can
		// be within 200 m.
		addTask("Near", "1 Main St", 45.4249, -75.6979);
		prefs().edit().putBoolean("Is_Service_Running", true).commit();
		open();
		assertEquals("Local Tasks (within 200 meters)", header());
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("Near / 1 Main St", row(0));
		TextView alarm = list.findViewById(R.id.minute_interval_text);
		// The interval shows the default of 5 minutes, and the running icon appears because
		// Is_Service_Running was stored true.
		assertEquals(" 5 min / ", alarm.getText().toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.is_service_running).getVisibility());

		// While the local filter is on, FIRST + 7 (back to local) is hidden and FIRST + 8 switches
		// to all tasks; FIRST + 7 then brings the filter back.
		assertNull(menu().findItem(Menu.FIRST + 7));
		clickOption(Menu.FIRST + 8);
		assertEquals("All Tasks", header());
		assertEquals(2, listView.getAdapter().getCount());
		clickOption(Menu.FIRST + 7);
		assertEquals(1, listView.getAdapter().getCount());
	}

	@Test
	public void contextMenuDeleteRemovesTask() {
		addTask("Milk", "1 Main St", 45.4249, -75.6979);
		open();
		contextItem(1);
		// The positive button confirms the delete, which removes the task from both the store and
		// the adapter.
		ok(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", storedNames());
		assertEquals(0, listView.getAdapter().getCount());
	}

	@Test
	public void shareCarriesNameAtAddress() {
		addTask("Milk", "1 Main St", 45.4249, -75.6979);
		open();
		contextItem(2);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Milk @ 1 Main St", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void directionsAndSearchNearbyOpenMapsUrls() {
		addTask("Milk", "1 Main St, Ottawa", 45.4249, -75.6979);
		open();
		contextItem(3);
		// The address is percent-encoded, spaces as %20 and the comma as %2C, and sent as the
		// daddr parameter.
		assertEquals("http://maps.google.com/maps?&daddr=1%20Main%20St%2C%20Ottawa",
				shadowOf(list).getNextStartedActivity().getDataString());

		contextItem(4);
		EditText word = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.address);
		word.setText("pizza");
		ok(DialogInterface.BUTTON_POSITIVE);
		// The search word goes in as typed, while the address stays encoded.
		assertEquals("http://maps.google.com/maps?q=pizza near 1%20Main%20St%2C%20Ottawa",
				shadowOf(list).getNextStartedActivity().getDataString());

		contextItem(4);
		// Confirming with no word starts nothing and shows an error toast instead.
		ok(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(list.getString(R.string.msg_err_enter_the_search_word), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void radarMissingOffersMarket() {
		addTask("Milk", "1 Main St", 45.4249, -75.6979);
		open();
		// With checkActivities on, an intent with no matching activity fails to start, so the
		// radar entry finds no app and shows the not-found dialog.
		shadowOf(app()).checkActivities(true);
		contextItem(5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.dialog_title_radar_not_found), shadowOf(dialog).getTitle());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void quitWithGpsOnOffersLocationSettings() {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		open();
		// With GPS on, quitting asks first; OK opens the location settings and finishes the list.
		clickOption(Menu.FIRST + 9);
		assertEquals(list.getString(R.string.msg_info_disabling_gps),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ok(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
		assertTrue(list.isFinishing());
	}
}
