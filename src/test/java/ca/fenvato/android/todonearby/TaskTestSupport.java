package ca.fenvato.android.todonearby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import ca.fenvato.android.todonearby.task.Task;
import ca.fenvato.android.todonearby.task.TasksSQLiteOpenHelper;

import com.google.android.maps.GeoPoint;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import java.util.Locale;

/** Shared set-up: tasks through the app's own TaskApplication, and the host's services. */
class TaskTestSupport {
	static TaskApplication app() {
		return (TaskApplication) RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences(TaskList.MY_PREFS, Context.MODE_PRIVATE);
	}

	static Task addTask(String name, String address, double lat, double lng) {
		app().loadTasks();
		Task task = new Task(name, address, new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)));
		app().addTask(task);
		return task;
	}

	/** Names stored in the database, oldest row first. */
	static String storedNames() {
		SQLiteDatabase db = app().openOrCreateDatabase(TasksSQLiteOpenHelper.DB_NAME, Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("select name from tasks order by id", null);
		StringBuilder names = new StringBuilder();
		while (c.moveToNext()) {
			names.append(names.length() == 0 ? "" : ",").append(c.getString(0));
		}
		c.close();
		db.close();
		return names.toString();
	}

	static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	/** What the geocoding service answers from now on; nothing when called with no line. */
	static void geocodes(String line, double lat, double lng) {
		HostShadows.GivenGeocoder.addresses.clear();
		if (line != null) {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, line);
			address.setLatitude(lat);
			address.setLongitude(lng);
			HostShadows.GivenGeocoder.addresses.add(address);
		}
	}

	/** A finger down and up at one spot. */
	static void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Waits for the loading thread and the delayed handler that opens the next screen. */
	static Intent awaitNextStarted(Activity start) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			next = shadowOf(start).getNextStartedActivity();
		}
		return next;
	}
}
