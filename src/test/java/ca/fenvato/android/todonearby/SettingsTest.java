/*
 * Tests the settings screen, the GPS alarm service and its notifications through Robolectric.
 * Spinner choices are stored as strings in preferences and read back when the screen is rebuilt.
 * The service is started from the intent the screen sends, then fed GPS fixes on an advanced
 * clock. Notifications are checked by id: 1448 when the alarm starts, 1339 for nearby tasks, and
 * 1337 and 1338 for the debug-mode any-time and on-time hooks.
 */
package ca.fenvato.android.todonearby;

import static ca.fenvato.android.todonearby.TaskTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import ca.fenvato.android.todonearby.service.TaskLocalService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The service times its interval with System.currentTimeMillis; instrumenting it puts that on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ca.fenvato.android.todonearby.service")
public class SettingsTest {

	private TaskSetting settings;

	@After
	public void debugOff() {
		// The debug flag is a static field shared by all tests, so it is reset after each one.
		Curruntly_Developping_Ver_1_5_1r11beta.IS_ADDING_NEW_FEATURES_at_DEBUG_MODE = false;
	}

	private void open() {
		settings = Robolectric.buildActivity(TaskSetting.class).setup().get();
	}

	private String selected(int id) {
		return (String) ((Spinner) settings.findViewById(id)).getSelectedItem();
	}

	/** Picks a spinner item as the user would; the listener fires on the next loop. */
	private void select(int id, int position) {
		((Spinner) settings.findViewById(id)).setSelection(position);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification posted(int id) {
		return shadowOf(notifications()).getNotification(id);
	}

	private static String title(int id) {
		return String.valueOf(posted(id).extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private static String target(int id) {
		// The activity class that the notification's tap would open.
		return shadowOf(posted(id).contentIntent).getSavedIntent().getComponent().getClassName();
	}

	private static ServiceController<TaskLocalService> runService(Intent intent) {
		// Creates the service and delivers one start command (flags 0, start id 1), as a
		// startService call would.
		return Robolectric.buildService(TaskLocalService.class, intent).create().startCommand(0, 1);
	}

	/** A GPS fix the given minutes later, stamped with the advanced clock (the provider drops too-early fixes). */
	private static void fixAfter(int minutes, double lat) {
		ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(-75.6979);
		location.setTime(System.currentTimeMillis());
		// Both stamps are taken after the clock moves, so the fix counts as arriving the given
		// minutes later.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
		idle();
	}

	@Test
	public void chosenSettingsAreStoredAndRestored() {
		open();
		select(R.id.spinner1, 4);
		select(R.id.spinner3, 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Radius position 4 is 500 m and notification position 1 is Sound; only the interval
		// choice, position 0 or 1 minute, raises the battery warning, as the null check before it
		// shows.
		select(R.id.spinner2, 0);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(settings.getString(R.string.msg_info_gps_battery), shadowOf(warning).getTitle());
		assertEquals("500", prefs().getString("meters", null));
		assertEquals("1", prefs().getString("minutes", null));
		assertEquals("Sound", prefs().getString("notifications", null));

		// A fresh screen turns the stored strings back into spinner selections.
		open();
		assertEquals("500 1 Sound",
				selected(R.id.spinner1) + " " + selected(R.id.spinner2) + " " + selected(R.id.spinner3));
	}

	@Test
	public void gpsAlarmStartsFindsNearTasksAndStops() {
		addTask("Near1", "1 Main St", 45.4249, -75.6979);
		addTask("Far", "9 Far Rd", 45.4344, -75.6979);
		addTask("Near2", "2 Main St", 45.4250, -75.6979);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		open();
		// Start asks first, and the message states the default 200 m and 5 minutes.
		settings.findViewById(R.id.btnStart).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.dialog_title_gps_alarm), shadowOf(dialog).getTitle());
		assertEquals("The GPS alarm will look for tasks within 200 meters every 5 minutes.",
				shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		shadowOf(app()).getNextStoppedService(); // OK restarts: stop, then start
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(TaskLocalService.class.getName(), start.getComponent().getClassName());

		// Running the started intent posts notification 1448 with radius and interval in brackets
		// and stores the running flag.
		runService(start);
		assertEquals(app().getString(R.string.msg_info_gps_alarm_started) + " (200/5)", title(1448));
		assertTrue(prefs().getBoolean("Is_Service_Running", false));

		// Six minutes passes the 5-minute interval, so this fix triggers a search: Near1 and Near2
		// are within 200 m, and Far, 0.0095° or about 1.06 km north, is not.
		fixAfter(6, 45.4249);
		// Newest first; both near tasks may carry the same millisecond, so either can lead.
		assertTrue(title(1339), title(1339).matches("Near[12], \\.\\.\\. \\(2\\)"));
		// No notification choice was stored, and the alert carries both the default sound and the
		// default vibration.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, posted(1339).defaults);

		settings.findViewById(R.id.btnStop).performClick();
		assertEquals(TaskLocalService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs().getBoolean("Is_Service_Running", true));
	}

	@Test
	public void gpsAlarmStartedWithEveryProviderOffWaitsForGps() {
		addTask("Near1", "1 Main St", 45.4249, -75.6979);
		for (String provider : locationManager().getAllProviders()) {
			shadowOf(locationManager()).setProviderEnabled(provider, false);
		}
		runService(new Intent(app(), TaskLocalService.class));
		// The service marks itself running even with every provider off, and it picks up GPS once
		// that provider is turned on.
		assertTrue(prefs().getBoolean("Is_Service_Running", false));
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		fixAfter(6, 45.4249);
		// One match gives the name and the count without the ", ..." used for several.
		assertEquals("Near1 (1)", title(1339));
	}

	@Test
	public void helpPageLoadsInWebView() {
		TaskWeb web = Robolectric.buildActivity(TaskWeb.class).setup().get();
		WebView view = web.findViewById(R.id.webview);
		assertEquals(web.getString(R.string.web_help_page), shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void developerMessagesBeforeAndAfterTheInterval() {
		Curruntly_Developping_Ver_1_5_1r11beta.IS_ADDING_NEW_FEATURES_at_DEBUG_MODE = true;
		addTask("Near1", "1 Main St", 45.4249, -75.6979);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ServiceController<TaskLocalService> service = runService(new Intent(app(), TaskLocalService.class));
		// Debug mode adds a third number, 20, to the started title; the any-time page later shows
		// it as Mini Distance 20.0.
		assertEquals(app().getString(R.string.msg_info_gps_alarm_started) + " (200/5/20)", title(1448));

		fixAfter(1, 45.4249); // within the interval: only the any-time hook, no search
		assertEquals("Any Time (1)", title(1337));
		assertEquals(Notify_AnyTime_Message.class.getName(), target(1337));
		// Neither the on-time hook nor the task notification fires this early.
		assertNull(posted(1338));
		assertNull(posted(1339));

		fixAfter(5, 45.4252); // 6 minutes after start, 33 m on
		assertEquals("On Time (1)", title(1338));
		assertEquals(Notify_OnTime_Message.class.getName(), target(1338));
		assertEquals("Near1 (1)", title(1339));

		Intent anyTime = shadowOf(posted(1337).contentIntent).getSavedIntent();
		// Builds the any-time screen from the intent the notification would open, then reads the
		// text it lays out.
		ViewGroup content = Robolectric.buildActivity(Notify_AnyTime_Message.class, anyTime).setup().get()
				.findViewById(android.R.id.content);
		String text = ((TextView) content.getChildAt(0)).getText().toString();
		assertTrue(text, text.contains("Search Radius: 200") && text.contains("Time Interval: 5")
				&& text.contains("Mini Distance: 20.0"));

		// Ended by the system rather than by Stop: its own destroy clears the flag and all four notifications.
		assertTrue(prefs().getBoolean("Is_Service_Running", false));
		service.destroy();
		assertFalse(prefs().getBoolean("Is_Service_Running", true));
		// No notification posted by the service is left after destroy.
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void everyStoredRadiusAndIntervalIsRestoredAsSelection() {
		String[] meters = { "100", "200", "300", "400", "500", "600", "700", "800", "900", "1000",
				"2000", "3000", "4000", "5000" };
		String[] minutes = { "1", "2", "3", "4", "5", "10", "15", "20", "25", "30" };
		// The 14 radii are paired with intervals cycling through all 10 by i % 10, so every value
		// of both lists is restored at least once; index 10, 2000 m, pairs with "1".
		for (int i = 0; i < meters.length; i++) {
			String m = meters[i], t = minutes[i % minutes.length];
			prefs().edit().putString("meters", m).putString("minutes", t).commit();
			open();
			assertEquals(m + "/" + t, selected(R.id.spinner1) + "/" + selected(R.id.spinner2));
		}
	}

	@Test
	public void notificationLabelsMapToIndexes() {
		open();
		TaskLocalService service = Robolectric.buildService(TaskLocalService.class).create().get();
		String[] labels = { "None (Status Bar)", "Sound", "Vibration", "Sound + Vibration" };
		for (int i = 0; i < labels.length; i++) {
			// Matching ignores case: each label is tried as written, in upper case and in lower
			// case, against both the screen and the service.
			for (String label : new String[] { labels[i], labels[i].toUpperCase(), labels[i].toLowerCase() }) {
				assertEquals(label, i, settings.Notifications_Str_2_no(label));
				assertEquals(label, i, service.Notifications_Str_2_no(label));
			}
		}
		// An unknown label maps to 0, the status-bar-only choice.
		assertEquals(0, settings.Notifications_Str_2_no("Beep"));
		assertEquals(0, service.Notifications_Str_2_no("Beep"));
	}
}
