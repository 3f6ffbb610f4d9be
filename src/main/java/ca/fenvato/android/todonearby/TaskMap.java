/*
 * Runs the main map screen, showing task markers and the user's position on a Google map and
 * reacting to menu choices: add a task, jump to the current location or to a geocoded address,
 * switch map mode, open settings, or quit. State shared with other screens goes through
 * app_TaskManagerApplication, which holds the current location, the last moved-to location, the
 * last typed address and a flag saying tasks changed. onCreate builds the overlays and reads an
 * optional "task_id" extra. onResume refreshes the location, saves it to preferences, animates to
 * the task or the last moved location, then rebuilds the markers if the flag is set. onPause
 * stores the zoom level that the next onResume restores.
 */
package ca.fenvato.android.todonearby;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import ca.fenvato.android.todonearby.task.Task;
import ca.fenvato.android.todonearby.util.Util;
import ca.fenvato.android.todonearby.view.TaskAddressDialogWrapper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 
 * This is the main activity and map view for the app.
 *
 */
public class TaskMap extends TaskSuperMapActivity
{
	/**
	 * Kept as a field so the Cancel listener inside onTap can reach the dialog it belongs to; each
	 * tap on a marker replaces it.
	 */
	private AlertDialog marker_infoWindow_alertDialog;

	/**
	 * Ids passed as itemId to menu.add and matched by the switch in onOptionsItemSelected, so each
	 * value must stay distinct from the others in the same menu.
	 */
	public static final int	MENU_ITEM_INSERT				= 1;
	public static final int	MENU_ITEM_EDIT					= 2;
	public static final int	MENU_ITEM_DELETE				= 3;
	public static final int	MENU_ITEM_CURRENT_LOCATION		= 4;
	public static final int	MENU_ITEM_GOTO_NEW_LOC			= 5;
	public static final int	MENU_ITEM_SETTING				= 6;

	/**
	 * MAP_ZOOM_LEVEL is the starting zoom set in onCreate; MAP_ZOOM_LEVEL_EDITOR is applied when
	 * the activity is opened on a task's point.
	 */
	public static final int	MAP_ZOOM_LEVEL					= 13;
	public static final int	MAP_ZOOM_LEVEL_EDITOR			= 15;

	public static final int	MENU_ITEM_MAP					= 7;
	public static final int	MENU_ITEM_LOCAL_TASKS			= 8;
	public static final int	MENU_ITEM_ALL_TASKS				= 9;
	public static final int	MENU_ITEM_QUIT					= 10;
	public static final int	MENU_ITEM_MAP_MODE				= 11;
	public static final int	MENU_ITEM_TEST_MAP				= 12;
	public static final int	MENU_ITEM_INFO					= 13;

	private MyLocationOverlay	myLocation_Overlay;
	private MapView				mapView;
	/**
	 * Static, so each onCreate reassigns it to the controller of the newest map view.
	 */
	private static MapController mapController;
	/**
	 * Zoom level to restore on resume; onPause copies the map's current zoom here so returning
	 * keeps the user's zoom rather than the default.
	 */
	private int					gZoomLevel;
	private TasksItemizedOverlay myTasks_Itemized_Overlay;
	private CenterOverlay		myCenter_Overlay;
	/**
	 * The list returned by mapView.getOverlays(); adding or removing entries changes what the map
	 * draws, and refresh_map swaps the task overlay in and out of it.
	 */
	private List<Overlay>		myTasks_myLocation_Overlay_List;
	/**
	 * Point of the task named in the launching intent; set in onCreate and consumed once by
	 * onResume.
	 */
	private GeoPoint			taskGeoPoint;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/**
		 * This block is for adding all experimental and debugging features.
		 */
		if (Curruntly_Developping_Ver_1_5_1r11beta.IS_ADDING_NEW_FEATURES_at_DEBUG_MODE) {
			// Both layouts must contain a MapView with id mapview, since the cast on the next
			// lookup depends on it.
			setContentView(R.layout.task_map_debug);	// FOR DEVELOPPER
		}
		else {
			setContentView(R.layout.task_map);	// FOR USER
		}

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();

		myTasks_myLocation_Overlay_List = mapView.getOverlays();
		myLocation_Overlay = new MyLocationOverlay(this, mapView);
		myTasks_myLocation_Overlay_List.add(myLocation_Overlay);
		
		myTasks_Itemized_Overlay = new TasksItemizedOverlay(this.getResources().getDrawable(R.drawable.marker), this);
		myTasks_myLocation_Overlay_List.add(myTasks_Itemized_Overlay);
		gZoomLevel = MAP_ZOOM_LEVEL;

		// Location updates must be enabled before getMyLocation is asked; without a fix yet it
		// returns null, hence the fallback to the stored location.
		myLocation_Overlay.enableMyLocation();
		GeoPoint currentGeoPoint = myLocation_Overlay.getMyLocation();

		if (currentGeoPoint == null) {
			currentGeoPoint = app_TaskManagerApplication.getMyCurruntLocation();
		}

		app_TaskManagerApplication.setMyCurruntLocation(currentGeoPoint);

		mapController.setZoom(gZoomLevel);

		// Get a given point then move to it.
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();

		// When extras exist, "task_id" must hold a numeric string; a missing or non-numeric value
		// makes Long.parseLong throw NumberFormatException.
		if (extras != null) {
			String strId = (String) extras.get("task_id");
			Task myTask = app_TaskManagerApplication.getTask(Long.parseLong(strId));
			taskGeoPoint = myTask.getGeoPoint();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Paired with the disable calls in onPause, so location and compass updates run while the
		// screen is in the foreground.
		myLocation_Overlay.enableMyLocation();
		myLocation_Overlay.enableCompass();
		GeoPoint latestUupdatedGeoPoint = myLocation_Overlay.getMyLocation();

		// Only a non-null fix overwrites the stored location and the saved preference, so a
		// missing fix keeps the last known values.
		if (latestUupdatedGeoPoint != null) {
			app_TaskManagerApplication.setMyCurruntLocation(latestUupdatedGeoPoint);

			// Save the last known location
			set_last_saved_current_geoPoint_Prefs(latestUupdatedGeoPoint);
		}

		// taskGeoPoint is the point of the task passed in the intent.
		// It's a one time only location.
		if (taskGeoPoint != null) {
			// taskGeoPoint is cleared after use so later resumes return to the last moved
			// location instead of the task.
			move_MapCtl_AnimateTo_NewLocation(taskGeoPoint, null, TaskMap.MAP_ZOOM_LEVEL_EDITOR);
			taskGeoPoint = null;
		}
		else {
			// moved location is a dynamic GeoPoint object used to keep the map
			// location synchronized with location object on resuming or on relaunching the map view
			move_MapCtl_AnimateTo_NewLocation(app_TaskManagerApplication.getMyMovedLocation(), null, getgZoomLevel());
		}

		// Runs after the move so tasks added or deleted while another screen was open appear as
		// markers.
		refresh_map();
	}

	/**
	 * Saves coordinates as microdegree integers turned into strings under "strLat" and "strLng";
	 * for example 45.5 degrees is stored as 45500000, written as "45500000". commit writes
	 * synchronously before returning.
	 */
	private void set_last_saved_current_geoPoint_Prefs(GeoPoint geoPoint)
	{
		SharedPreferences mySharedPreferences;

		mySharedPreferences = getSharedPreferences("mySharedPreferences_1", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		int lat = geoPoint.getLatitudeE6();
		int lng = geoPoint.getLongitudeE6();

		editor.putString("strLat", String.valueOf(lat));
		editor.putString("strLng", String.valueOf(lng));
		editor.commit();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		myLocation_Overlay.disableMyLocation();
		myLocation_Overlay.disableCompass();
		// Records the zoom here so onResume can animate back with it through getgZoomLevel.
		setgZoomLevel(mapView.getZoomLevel());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	// -------------------------------- Start Menus --------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// used below: menu.add(int groupId, int itemId, int order, CharSequence title);

		menu.add(Menu.NONE, MENU_ITEM_INSERT, 1, R.string.menu_add_task).setIcon(R.drawable.menu_add);

		// The third argument is display order; GOTO_NEW_LOC and SETTING share order 3.
		menu.add(Menu.NONE, MENU_ITEM_CURRENT_LOCATION, 2, R.string.menu_current_location).setIcon(R.drawable.menu_curloc);
		menu.add(Menu.NONE, MENU_ITEM_GOTO_NEW_LOC, 3, R.string.menu_new_location).setIcon(R.drawable.menu_go);

		menu.add(Menu.NONE, MENU_ITEM_SETTING, 3, R.string.menu_settings).setIcon(R.drawable.menu_settings);
		menu.add(Menu.NONE, MENU_ITEM_MAP_MODE, 4, R.string.menu_map_mode).setIcon(R.drawable.menu_map_mode);
		menu.add(Menu.NONE, MENU_ITEM_QUIT, 6, R.string.menu_bye).setIcon(R.drawable.menu_quit);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		// Returning false for unknown ids leaves the selection to the default handling.
		switch (item.getItemId()) {
			case MENU_ITEM_QUIT:
				// When the GPS provider is on, the user is asked to turn it off before leaving;
				// both buttons of that dialog finish the activity, so quitting always ends the
				// screen.
				LocationManager loc_manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
				boolean gpsIsEnabled = loc_manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (gpsIsEnabled) {
					start_Disable_GPS_Dialog();
				}
				else {
					finish();
				}
				break;

			case MENU_ITEM_MAP_MODE:
				start_select_MapMode_Dialog();
				break;

			case MENU_ITEM_INSERT:
				start_addNewTask();
				break;

			case MENU_ITEM_CURRENT_LOCATION:
				do_goto_CurruntLocation();
				break;

			case MENU_ITEM_GOTO_NEW_LOC:
				start_gotoNewLocation_Dialog();
				break;

			case MENU_ITEM_SETTING:
				start_settings(TaskMap.this);
				break;

			default:
				result = false;
				break;
		}
		return result;
	}
	// -------------------------------- End Menus --------------------------------

	private void start_select_MapMode_Dialog()
	{
		AlertDialog alertDialog;
		// The -1 checked index means no item is preselected each time the dialog opens.
		alertDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.menu_map_mode)
			.setSingleChoiceItems(R.array.select_map_mode_dialog, -1, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Positions must match the order of R.array.select_map_mode_dialog. 0 clears
					// both layers, 1 turns satellite on and 2 turns traffic on without touching
					// the other setting, so choosing 1 then 2 shows both until 0 is picked.
					switch (which) {
						case 0:
							mapView.setSatellite(false);
							mapView.setTraffic(false);
							break;
						case 1:
							mapView.setSatellite(true);
							break;
						case 2:
							mapView.setTraffic(true);
							break;
					}
				}
			})
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
			{
				// Choices take effect on click, so OK only closes the dialog.
				public void onClick(DialogInterface dialog, int whichButton)
				{ // Ok.
				}
			})
			.create();

		alertDialog.show();
	}

	private void start_addNewTask()
	{
		Intent intent = new Intent(this, TaskMapEditor.class);
		// Passes "-1" rather than an existing task id, the same extra key that start_editTask
		// fills with a real id.
		intent.putExtra("task_id", "-1");
		startActivity(intent);
	}

	private void do_goto_CurruntLocation()
	{
		// A null zoom keeps the current zoom; the move also records this point as the moved
		// location.
		move_MapCtl_AnimateTo_NewLocation(app_TaskManagerApplication.getMyCurruntLocation(), null, null);
	}

	private void do_goto_NewLocation(TaskAddressDialogWrapper wrapper)
	{
		String strGotoAddress = wrapper.getAddress();
		// An empty address shows an error toast and skips geocoding.
		if (strGotoAddress.equals("")) {
			Util.toast(this, this.getString(R.string.msg_err_add_address));
		}
		else {
			GeoPoint movedGeoPoint = null;
			// Asks for up to five matches and uses the first. Degrees are scaled to microdegrees,
			// e.g. 43.65 becomes 43650000, and the int cast truncates toward zero.
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			try {
				List<Address> addresses = geocoder.getFromLocationName(strGotoAddress, 5);
				if (addresses.size() > 0) {
					movedGeoPoint = new GeoPoint(
						(int) (addresses.get(0).getLatitude() * 1E6),
						(int) (addresses.get(0).getLongitude() * 1E6)
					);
				}
			}
			catch (IOException e) {
				// A network or service failure shows a connection error and returns without moving
				// the map.
				Util.toast(this, this.getString(R.string.msg_err_inet_connection));
				return;
			}

			// With no match the map stays where it is and an error toast is shown.
			if (movedGeoPoint == null) {
				movedGeoPoint = app_TaskManagerApplication.getMyMovedLocation();
				Util.toast(this, this.getString(R.string.msg_err_no_address_found));
			}
			else {
				move_MapCtl_AnimateTo_NewLocation(movedGeoPoint, strGotoAddress, null);
			}
		}
	}

	/**
	 * With a zoom level, zoom is applied in the Runnable that animateTo runs after the animation
	 * finishes; with null the current zoom is kept. The target becomes the moved location that
	 * onResume returns to, and the address is stored only when given, so moves without one keep
	 * the last typed address for the dialog.
	 */
	private void move_MapCtl_AnimateTo_NewLocation(GeoPoint newLoc, String strGotoAddress, final Integer zoomLevel)
	{
		if (zoomLevel != null) {
			mapController.animateTo(newLoc, new Runnable()
			{
				@Override
				public void run()
				{
					mapController.setZoom(zoomLevel);
				}
			});
		}
		else {
			mapController.animateTo(newLoc);
		}
		mapView.invalidate();
		app_TaskManagerApplication.setMyMovedLocation(newLoc);

		if (strGotoAddress != null) {
			app_TaskManagerApplication.setMyStrGotoAddress(strGotoAddress);
		}

	}

	private void start_gotoNewLocation_Dialog()
	{
		LayoutInflater factory = LayoutInflater.from(this);
		final View addressDialogView = factory.inflate(R.layout.task_dialog_address, null);

		EditText editText = (EditText) addressDialogView.findViewById(R.id.address);
		// Prefills the field with the last address that led to a successful move.
		if (app_TaskManagerApplication.getMyStrGotoAddress() != null) {
			editText.setText(app_TaskManagerApplication.getMyStrGotoAddress());
		}

		// The wrapper keeps the inflated view, so the Go listener reads the text as it stands when
		// clicked.
		final TaskAddressDialogWrapper wrapper = new TaskAddressDialogWrapper(addressDialogView);

		new AlertDialog.Builder(this)
			.setIcon(R.drawable.marker)
			.setTitle(R.string.dialog_title_enter_address)
			.setView(addressDialogView)
			.setPositiveButton(R.string.button_go, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					do_goto_NewLocation(wrapper);
				}
			})
			.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Cancel.
				}
			})
			.show();
	}

	private void start_Disable_GPS_Dialog()
	{
		AlertDialog.Builder builder;
		AlertDialog alertDialog;

		builder = new AlertDialog.Builder(this);
		// setCancelable(false) stops Back from dismissing, so the user must pick a button. OK
		// opens the system location settings and finishes; Cancel only finishes.
		builder
			.setIcon(R.drawable.gps_on)
			.setTitle(R.string.msg_info_disabling_gps)
			.setMessage(R.string.msg_info_do_you_want_to_uncheck_use_gps_satellites_option)
			.setCancelable(false)
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
					finish();
				}
			})

			.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
					finish();
				}
			});

		alertDialog = builder.create();
		alertDialog.show();
	}

	public int getgZoomLevel()
	{
		return gZoomLevel;
	}

	public void setgZoomLevel(int gZoomLevel)
	{
		this.gZoomLevel = gZoomLevel;
	}

	/** Helper Methods */
	@Deprecated
	private void place_CenterMarker(GeoPoint geoPoint)
	{
		// Removes the previous center overlay before adding the new one, so one center marker is
		// shown at a time.
		myTasks_myLocation_Overlay_List.remove(myCenter_Overlay);
		myCenter_Overlay = new CenterOverlay(geoPoint);
		myTasks_myLocation_Overlay_List.add(myCenter_Overlay);
		mapView.invalidate();
	}

	@Deprecated
	private void remove_CenterMarker()
	{
		myTasks_myLocation_Overlay_List.remove(myCenter_Overlay);
		mapView.invalidate();
	}

	private void start_editTask(String strId)
	{
		Intent intent = new Intent(this, TaskMapEditor.class);
		intent.putExtra("task_id", strId);
		startActivity(intent);
	}

	/**
	 * NOTE: NOT USED, here as a remained feature.
	 */
	private void do_deleteTask(long taskId)
	{
		app_TaskManagerApplication.deleteTask(taskId);
		// Calling onResume directly reruns the location update, the recentering and refresh_map.
		onResume();
	}

	private void start_settings(Context ctx)
	{
		Intent intent = new Intent(ctx, TaskSetting.class);
		startActivity(intent);
	}

	private void refresh_map()
	{
		// Rebuilds only when the flag is set; the new overlay's constructor reads the current task
		// list, so replacing the overlay is how new or removed tasks reach the map. Clearing the
		// flag afterward stops the next resume from rebuilding again.
		if (app_TaskManagerApplication.isTask_Addded_Deleted()) {
			// remove old overlay
			myTasks_myLocation_Overlay_List.remove(myTasks_Itemized_Overlay);
			// add new overlay with added item
			myTasks_Itemized_Overlay = new TasksItemizedOverlay(this.getResources().getDrawable(R.drawable.marker), this);
			myTasks_myLocation_Overlay_List.add(myTasks_Itemized_Overlay);

			// set task_Addded_Deleted to false as the change was done on Map
			app_TaskManagerApplication.set_isTask_Addded_Deleted(false);
		}
	}

	@Deprecated
	class CenterOverlay extends Overlay
	{

		GeoPoint	geoPoint;

		// Set new created marker
		CenterOverlay(GeoPoint point)
		{
			// Set the given Geopoint
			geoPoint = point;
		}

		/**
		 * Projects the stored point to screen pixels and draws the marker bitmap shifted 8 pixels
		 * left and up from it; the bitmap is decoded again on every draw. Returning true asks the
		 * map to keep drawing.
		 */
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
		{
			super.draw(canvas, mapView, shadow);
			Point screenPts = new Point();
			// Get mapView projection and get screen point from it
			mapView.getProjection().toPixels(geoPoint, screenPts);

			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
			// Draw marker
			canvas.drawBitmap(bmp, screenPts.x - 8, screenPts.y - 8, null);

			return true;
		}
	}

	/**
	 * The tasks marker on map.
	 */
	private class TaskOverlayItem extends OverlayItem
	{
		/**
		 * The task behind this marker, so a tap can open the editor with its id.
		 */
		private Task	task;

		public TaskOverlayItem(GeoPoint point, String title, String snippet)
		{
			super(point, title, snippet);
		}

		public Task getTask()
		{
			return task;
		}

		public void setTask(Task task)
		{
			this.task = task;
		}
	}

	/**
	 * Extends com.google.android.maps.ItemizedOverlay.
	 * See more about this class at ItemizedOverlay Interface (Object) Java Documentation.
	 */
	private class TasksItemizedOverlay extends ItemizedOverlay<OverlayItem>
	{
		// List of Task markers
		private ArrayList<TaskOverlayItem>	taskOverlayItem_List	= new ArrayList<TaskOverlayItem>();

		/**
		 * Context used to build the marker's dialog in onTap.
		 */
		private Context			mContext;

		public TasksItemizedOverlay(Drawable defaultMarker, Context context)
		{
			// boundCenterBottom anchors the marker image at its bottom center, so the tip of the
			// pin sits on the task's point.
			super(boundCenterBottom(defaultMarker));
			mContext = context;
			// Markers are built during construction, so a new overlay always reflects the tasks at
			// that moment.
			sync_curruntTasks_markersOnMap();
		}

		public void addOverlay(TaskOverlayItem overlay)
		{
            taskOverlayItem_List.add(overlay);
            // populate must follow each change to the list so the base class calls size and
            // createItem again.
            populate();
        }

		@Override
	    protected OverlayItem createItem(int i)
	    {
		  return taskOverlayItem_List.get(i);
	    }

		@Override
		public int size()
		{
			return taskOverlayItem_List.size();
		}

		@Override
		protected boolean onTap(int index)
		{
			// get id of the selected item
			TaskOverlayItem overlayItem = taskOverlayItem_List.get(index);

			final Task task = overlayItem.getTask();

			marker_infoWindow_alertDialog = new AlertDialog.Builder(mContext)
				.setIcon(R.drawable.marker)
				.setTitle(overlayItem.getTitle())
				.setMessage(overlayItem.getSnippet())
				.setPositiveButton(R.string.button_edit, new DialogInterface.OnClickListener()	{
						public void onClick(DialogInterface dialog, int which) {
							// Sends the task id as a string in the same "task_id" form that
							// start_addNewTask uses.
							start_editTask("" + task.getTask_id());
						}
					})
				.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()	{
						public void onClick(DialogInterface dialog, int which) {
							// Works through the field because the listener is created before the
							// dialog exists.
							marker_infoWindow_alertDialog.cancel();
						}
					})
				.create();

			marker_infoWindow_alertDialog.show();
			// Returning true marks the tap as handled.
			return true;
		}
		
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow)
		{
			super.draw(canvas, mapView, shadow);
		}

		/**
         * Get a list of Task markers from global user's tasks_list and sync it with Map.
         * This will reset last markers list then rebuild a new one from tasks_list.
         */
        private void sync_curruntTasks_markersOnMap()
        {
			TaskOverlayItem overlayItem;
			Task task;
			ArrayList<Task> current_task_list = app_TaskManagerApplication.getCurrentTasks();
            // Replaces the list with a new one, so markers from an earlier build never remain;
            // with no tasks it stays empty.
            taskOverlayItem_List = new ArrayList<TaskOverlayItem>();

            for ( Iterator<Task> itr = current_task_list.iterator(); itr.hasNext(); ) {
            	task = itr.next();

	            GeoPoint geoPoint = task.getGeoPoint();
	            overlayItem = new TaskOverlayItem(geoPoint, task.getTask_name(), task.getTask_address());
	            overlayItem.setTask(task);
	            taskOverlayItem_List.add(overlayItem);
			}

            // populate must run after the list is built and before drawing; invalidate then asks
            // the outer activity's map view to redraw.
            populate();
            mapView.invalidate();
        }
	}
}
