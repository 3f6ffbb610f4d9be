/*
 * Keeps the application's task list in memory and mirrors it to the SQLite "tasks" table opened in
 * onCreate. loadTasks fills the list once from the table; add, update and delete write the table,
 * change the list, re-sort it with ByModifiedDate and raise a changed flag that callers read and
 * reset. The location setters keep a current point and a moved point, and the nearby query keeps
 * tasks whose distance to a given point is under a radius in meters. The list stays null until
 * loadTasks or setCurrentTasks runs, so the list-using methods need one of those first.
 */
package ca.fenvato.android.todonearby;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import ca.fenvato.android.todonearby.task.Task;
import ca.fenvato.android.todonearby.task.TasksSQLiteOpenHelper;
import ca.fenvato.android.todonearby.util.ByModifiedDate;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class TaskApplication extends Application {

	private SQLiteDatabase database;
	private ArrayList<Task> currentTasks;
	private ArrayList<Task> filteredTasks;
	private GeoPoint myCurruntLocation;
	private GeoPoint myMovedLocation;
	private String myStrGotoAddress;
	/**
	 * Set true by every add, update and delete; nothing in this class sets it back to false, so
	 * the reader of the flag has to reset it.
	 */
	private boolean isAddded_Deleted = false;
	private boolean isLocalTasks = true;

	@Override
	public void onCreate() {
		super.onCreate();
		TasksSQLiteOpenHelper helper = new TasksSQLiteOpenHelper(this);

		// The database stays open for the application's life and is only closed in onTerminate.
		database = helper.getWritableDatabase();
	}

	@Override
	public void onTerminate() {
		database.close();
		super.onTerminate();
	}

	public void setCurrentTasks(ArrayList<Task> currentTasks) {
		this.currentTasks = currentTasks;
	}

	public ArrayList<Task> getCurrentTasks() {
		return currentTasks;
	}

	public void addTask(Task t) {
		ContentValues values = new ContentValues();
		values.put("name", t.getTask_name());
		values.put("address", t.getTask_address());
		// Coordinates are stored as integer microdegrees, e.g. a latitude of 43.65 degrees is
		// stored as 43650000.
		values.put("lat", t.getGeoPoint().getLatitudeE6());
		values.put("lng", t.getGeoPoint().getLongitudeE6());
		long now = System.currentTimeMillis();
		values.put("created", now);
		values.put("modified", now);
		// insert returns the new row id, or -1 when it fails; the task takes that value either way
		// and is still added to the list.
		t.setTask_id(database.insert("tasks", null, values));
		t.setCreatedDate(new Date(now));
		t.setModifiedDate(new Date(now));
		currentTasks.add(t);
		// Sort the list.
		Collections.sort(currentTasks, new ByModifiedDate());
		set_isTask_Addded_Deleted(true);
	}

	public void updateTask(Task task_) {
		ContentValues values = new ContentValues();
		values.put("name", task_.getTask_name());
		values.put("address", task_.getTask_address());
		values.put("lat", task_.getGeoPoint().getLatitudeE6());
		values.put("lng", task_.getGeoPoint().getLongitudeE6());

		// update the modified value
		// Note that this uses the time on the phone.
		long now = System.currentTimeMillis();
		values.put("modified", now);
		// The created column is left out, so the stored creation time is kept; the row is updated
		// even when no list entry matches the id.
		database.update("tasks", values, "id=" + task_.getTask_id(), null);

		long id = task_.getTask_id();

		// Find the task in our currentTasks list and update it.
		// Probably not very efficient.
		for (Task t : currentTasks) {
			if (t.getTask_id() == id) {
				// A new Task replaces the list entry, carrying over the old created date; removing
				// inside the for-each loop only works because the break right after stops
				// iteration.
				Task task = new Task(task_.getTask_name(), task_.getTask_address(),
						task_.getGeoPoint());
				task.setTask_id(id);
				task.setCreatedDate(t.getCreatedDate());
				task.setModifiedDate(new Date(now));
				currentTasks.remove(t);
				currentTasks.add(task);
				// Sort the list.
				Collections.sort(currentTasks, new ByModifiedDate());
				break;
			}
		}

		// Mark that the data has changed so it can be redrawn.
		set_isTask_Addded_Deleted(true);

	}

	public void deleteTask(long id) {
		database.delete("tasks", "id=" + id, null);		
		// getTask returns null when the id is not in the list, and removing null then leaves the
		// list unchanged.
		currentTasks.remove(getTask(id));
		set_isTask_Addded_Deleted(true);
	}

	public Task getTask(Long id) {
		Task t = null;
		for (Task task : currentTasks) {
			// There is no break, so with duplicate ids the last match is returned; the result is
			// null when none match.
			if (task.getTask_id() == id) {
				t = task;
			}
		}
		return t;
	}

	public boolean isTask_Addded_Deleted() {
		return isAddded_Deleted;
	}

	public void set_isTask_Addded_Deleted(boolean isAdddedDeleted) {
		this.isAddded_Deleted = isAdddedDeleted;
	}

	public int getcurrentTasks_size() {
		return currentTasks.size();
	}

	public void loadTasks() {
		// Loads only once; while the list exists, later calls do nothing and the table is not read
		// again.
		if (currentTasks == null) {
			currentTasks = new ArrayList<Task>();
			Cursor tasksCursor = database.query("tasks", new String[] { "id",
					"name", "address", "lat", "lng", "created", "modified" },
					null, null, null, null, "modified DESC");

			// On an empty table the cursor is already after the last row, so the do-while is
			// skipped and the list stays empty.
			tasksCursor.moveToFirst();
			if (!tasksCursor.isAfterLast()) {
				do {
					// Column indexes follow the projection order above.
					int id = tasksCursor.getInt(0);
					String name = tasksCursor.getString(1);
					String address = tasksCursor.getString(2);
					int lat = tasksCursor.getInt(3);
					int lng = tasksCursor.getInt(4);
					long created = tasksCursor.getLong(5);
					long modified = tasksCursor.getLong(6);
					Task t = new Task(name, address, new GeoPoint(lat, lng));
					t.setTask_id(id);
					t.setCreatedDate(new Date(created));
					t.setModifiedDate(new Date(modified));
					currentTasks.add(t);
				} while (tasksCursor.moveToNext());
			}
			tasksCursor.close();
		}
	}

	public void setMyCurruntLocation(GeoPoint myCurruntLocation) {
		this.myCurruntLocation = myCurruntLocation;
		// Setting the current point also resets the moved point to it, so setMyMovedLocation must
		// be called afterwards for the two to differ.
		setMyMovedLocation(myCurruntLocation);
	}

	public GeoPoint getMyCurruntLocation() {
		return myCurruntLocation;
	}

	public void setMyMovedLocation(GeoPoint myMovedLocation) {
		this.myMovedLocation = myMovedLocation;
	}

	public GeoPoint getMyMovedLocation() {
		return myMovedLocation;
	}

	public void setMyStrGotoAddress(String myStrGotoAddress) {
		this.myStrGotoAddress = myStrGotoAddress;
	}

	public String getMyStrGotoAddress() {
		return myStrGotoAddress;
	}

	public boolean isLocalTasks() {
		return isLocalTasks;
	}

	public void setLocalTasks(boolean isLocalTasks_) {
		this.isLocalTasks = isLocalTasks_;
	}

	public ArrayList<Task> isLocalTaskNearBy(GeoPoint current_geoPoint,
			long distance) {
		return filterTasksByLocation(current_geoPoint, distance);
	}

	private ArrayList<Task> filterTasksByLocation(GeoPoint current_geoPoint,
			long distance) {
		// Each call builds a new list, so a list returned earlier is not changed by later calls.
		filteredTasks = new ArrayList<Task>();
		for (Task task : currentTasks) {
			// If the task is within the radius of the geofence add it to our
			// filteredTasks list
			if (taskIsWithinGeofence(task, current_geoPoint, distance)) {
				filteredTasks.add(task);
			}
		}
		return filteredTasks;
	}

	private boolean taskIsWithinGeofence(Task task,
			GeoPoint current_geoPoint, long distance_meters) {
		GeoPoint task_geoPoint = task.getGeoPoint();
		float[] distanceArray = new float[1];
		// Dividing by 1E6 turns microdegrees into degrees, e.g. 43650000 becomes 43.65;
		// distanceBetween writes the meters into element 0.
		Location.distanceBetween(task_geoPoint.getLatitudeE6() / 1E6, task_geoPoint
				.getLongitudeE6() / 1E6, current_geoPoint.getLatitudeE6() / 1E6,
				current_geoPoint.getLongitudeE6() / 1E6, distanceArray);
		// The comparison is strict: with a radius of 200, a task 199.9 m away is inside and one at
		// exactly 200.0 m is not.
		return distanceArray[0] < distance_meters;
	}

}
