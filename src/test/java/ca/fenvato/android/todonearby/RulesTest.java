/*
 * Checks the app's core rules without screens: the newest-first order of ByModifiedDate, the
 * strict radius of the nearby search, updates and deletes that touch a single row and keep the
 * cache in step, and Java serialization of a task with its point.
 */
package ca.fenvato.android.todonearby;

import static ca.fenvato.android.todonearby.TaskTestSupport.*;
import static org.junit.Assert.*;

import ca.fenvato.android.todonearby.task.Task;
import ca.fenvato.android.todonearby.util.ByModifiedDate;

import com.google.android.maps.GeoPoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Empty address and no point; only the modified date matters to the sort.
	 */
	private static Task modified(String name, long time) {
		Task task = new Task(name, "", null);
		task.setModifiedDate(new Date(time));
		return task;
	}

	@Test
	public void byModifiedDateSortsNewestFirst() {
		// Far apart times: a subtraction cast to int would overflow and turn the order round.
		List<Task> tasks = new ArrayList<Task>(Arrays.asList(
				modified("old", 0L), modified("new", 3_000_000_000L), modified("mid", 2_000L)));
		// 3,000,000,000 − 0 exceeds Integer.MAX_VALUE (2,147,483,647), so cast to int it would
		// become −1,294,967,296 and put "new" last.
		Collections.sort(tasks, new ByModifiedDate());
		assertEquals("new", tasks.get(0).getTask_name());
		assertEquals("mid", tasks.get(1).getTask_name());
		assertEquals("old", tasks.get(2).getTask_name());
		// Equal times compare as 0.
		assertEquals(0, new ByModifiedDate().compare(modified("a", 7L), modified("b", 7L)));
	}

	@Test
	public void geofenceKeepsOnlyTasksStrictlyCloser() {
		Task here = addTask("Here", "1 Main St", 45.4244, -75.6978);
		addTask("Away", "9 Far Rd", 45.4344, -75.6978);
		GeoPoint point = here.getGeoPoint();
		// Radius 0 keeps nothing, not even the task at the point, because the distance must be
		// strictly less; at 1 m only Here stays, and Away, 0.01° north or about 1.11 km, joins at
		// 1200 m.
		assertTrue(app().isLocalTaskNearBy(point, 0).isEmpty());
		assertEquals(Arrays.asList(here), app().isLocalTaskNearBy(point, 1));
		assertEquals(2, app().isLocalTaskNearBy(point, 1200).size());
	}

	@Test
	public void updateAndDeleteTouchOnlyTheirOwnRow() throws Exception {
		Task milk = addTask("Milk", "1 Main St", 45.4244, -75.6978);
		Task eggs = addTask("Eggs", "2 Main St", 45.4244, -75.6978);
		// The app stamps rows with the real clock: let it move on, so the edited task is the newest.
		Thread.sleep(5);
		Task bread = new Task("Bread", "3 Main St", eggs.getGeoPoint());
		// The new task takes Milk's id, so updateTask rewrites that row, and the created date must
		// carry over from the original.
		bread.setTask_id(milk.getTask_id());
		app().updateTask(bread);
		assertEquals("Bread,Eggs", storedNames());
		// Index 0 holds the most recently modified task, which is why the clock had to move on.
		Task cached = app().getCurrentTasks().get(0);
		assertEquals("Bread / 3 Main St", cached.getTask_name() + " / " + cached.getTask_address());
		assertEquals(milk.getCreatedDate(), cached.getCreatedDate());

		app().deleteTask(eggs.getTask_id());
		assertEquals("Bread", storedNames());
		// A deleted task is gone from the store, from lookup by id and from the cached count.
		assertNull(app().getTask(eggs.getTask_id()));
		assertEquals(1, app().getcurrentTasks_size());
	}

	@Test
	public void taskKeepsItsPointThroughSerialization() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new Task("Milk", "1 Main St", new GeoPoint(45424900, -75697900)));
		out.close();
		Task copy = (Task) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("Milk", copy.getTask_name());
		// The point survives the round trip to the exact microdegree.
		assertEquals(-75697900, copy.getGeoPoint().getLongitudeE6());
	}
}
