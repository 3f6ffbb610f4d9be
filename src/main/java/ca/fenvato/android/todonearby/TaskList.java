/*
 * Shows the user's tasks in a list, either all of them or only those within a radius of the
 * current location, and launches the editor, map, settings, share and search screens from menus.
 * onCreate loads the tasks from the application object, finds a location provider and seeds the
 * current location from the last known fix, then from a saved point, then from a default in Util.
 * onResume registers the location listener, reloads the adapter and reapplies the current view
 * mode; onPause unregisters the listener. Location updates, the local/all mode and the current
 * point are all held on the shared application object, so the list filter and other screens see
 * the same values. Settings, the saved point and flags live in one private preferences file.
 */
package ca.fenvato.android.todonearby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ca.fenvato.android.todonearby.adapter.TaskListAdapter;
import ca.fenvato.android.todonearby.service.TaskLocalService;
import ca.fenvato.android.todonearby.task.Task;
import ca.fenvato.android.todonearby.util.Util;
import ca.fenvato.android.todonearby.view.TaskAddressDialogWrapper;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class TaskList extends ListActivity {

	/**
	 * Id passed to showDialog when the radar activity cannot be started; onCreateDialog builds the
	 * matching dialog.
	 */
	private static final int DIALOG_NO_RADAR = 1;
	
	/**
	 * Name of the preferences file that every getter and setter in this class reads and writes.
	 */
	public static final String MY_PREFS = "mySharedPreferences_1";
	
	public static final String INTENT_PARA_NAME_TASK_ID = "task_id";
	/**
	 * Task id value that tells the editor to create a new task instead of loading an existing one.
	 */
	public static final String INTENT_PARA_VAL_TASK_NEW = "-1";

	/**
	 * Menu.FIRST is 1, so these ids are 14, 15, 17 and 18; the literal ids 19 to 21 follow them
	 * without overlapping the Menu.FIRST-based ids used in the menus below.
	 */
	public static final int MENU_ITEM_HELP = Menu.FIRST + 13;
	public static final int MENU_ITEM_INFO = Menu.FIRST + 14;
	public static final int MENU_ITEM_SHARE = Menu.FIRST + 16;
	public static final int MENU_RADAR = Menu.FIRST + 17; 
	public static final int MENU_CAMERA = 19; 
	public static final int MENU_ITEM_DIRECTION = 20;
	public static final int MENU_ITEM_SEARCH_NEARBY = 21;

	private static final String TAG = "TaskList";

	private LocationManager locationManager;

	/**
	 * Null when no enabled provider meets the criteria; onResume then skips registering for
	 * updates.
	 */
	String bestProvider; // criteria

	TextView txtLocation;

	/**
	 * The same list instance the application returns and the adapter is built on.
	 */
	private ArrayList<Task> current_task_list;

	private TaskListAdapter adapter;

	private ImageView imageView;

	private TextView text_minute_interval_View;

	private TaskApplication app_listAcitvity;

	/**
	 * Converts each fix to microdegrees for GeoPoint, e.g. latitude 45.42 becomes 45420000, and
	 * stores it on the application so local filtering uses it.
	 */
	private final LocationListener my_locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (location != null) {
				Double geoLat = location.getLatitude() * 1E6;
				Double geoLng = location.getLongitude() * 1E6;
				// intValue truncates toward zero, dropping any fraction of a microdegree.
				app_listAcitvity.setMyCurruntLocation(
						new GeoPoint(geoLat.intValue(), geoLng.intValue()));
			}
		}

		public void onProviderDisabled(String provider) {
			Util.toast(TaskList.this, provider + " provider disabled");
		}

		public void onProviderEnabled(String provider) {
			Util.toast(TaskList.this, provider + " provider enabled "+ provider);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				Util.toast(TaskList.this, provider	+ " provider: Out of Service");
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.task_list);

		imageView = (ImageView) findViewById(R.id.is_service_running);
		text_minute_interval_View = (TextView) findViewById(R.id.minute_interval_text);

		app_listAcitvity = (TaskApplication) getApplication();

		// Tasks must be loaded before getCurrentTasks so the adapter starts with the stored list.
		app_listAcitvity.loadTasks();
		current_task_list = app_listAcitvity.getCurrentTasks();
		adapter = new TaskListAdapter(this, current_task_list);
		setListAdapter(adapter);

		// Register the ListView for Context menu
		getListView().setOnCreateContextMenuListener(this);

		// Must run before any show_LocalTasks call, because that method writes to txtLocation.
		setUpView();

		{ // GPS Service
			// Acquire a reference to the system Location Manager

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);

			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// The true flag restricts the choice to providers that are currently enabled.
			bestProvider = locationManager.getBestProvider(criteria, true);

			if (bestProvider == null) {

				
			  // show() does not block, so onCreate carries on and still sets a starting location
			  // while the dialog is up.
			  start_LocationSources_Dialog();							 
			 
			}
			Util.toast(TaskList.this, getString(R.string.msg_info_gps_waiting_for_location));

			// A fresh last-known point is saved for later starts; with none, the saved point or
			// the Util default is used instead.
			GeoPoint current_geoPoint = Util.getLastKnownGeoPoint(TaskList.this, locationManager);

			if (current_geoPoint == null) {

				current_geoPoint = get_last_saved_current_geoPoint_Prefs();

			} else {

				set_last_saved_current_geoPoint_Prefs(current_geoPoint);
			}

			app_listAcitvity.setMyCurruntLocation(current_geoPoint);

		}

	}

	/**
	 * Reads the last saved point, stored as decimal strings of microdegrees; before anything is
	 * saved, the defaults come from Util.OTTAWA_GEO_POINT.
	 */
	private GeoPoint get_last_saved_current_geoPoint_Prefs() {

		SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFS, MODE_PRIVATE);

		int latitudeE6 = Util.OTTAWA_GEO_POINT.getLatitudeE6();
		int longitudeE6 = Util.OTTAWA_GEO_POINT.getLongitudeE6();

		// The default is built as a string so parseInt below handles saved and unsaved values the
		// same way.
		String strLat = mySharedPreferences.getString("strLat", ""	+ latitudeE6);

		String strLng = mySharedPreferences.getString("strLng", "" + longitudeE6);

		int lat = Integer.parseInt(strLat);

		int lng = Integer.parseInt(strLng);

		GeoPoint geoPoint = new GeoPoint(lat, lng);
		return geoPoint;

	}

	/**
	 * Writes the point as strings under the same keys the getter reads; commit writes
	 * synchronously.
	 */
	private void set_last_saved_current_geoPoint_Prefs(GeoPoint geoPoint) {

		SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		int lat = geoPoint.getLatitudeE6();
		int lng = geoPoint.getLongitudeE6();

		editor.putString("strLat", "" + lat);
		editor.putString("strLng", "" + lng);
		editor.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (Util.isNetworkAvailable(this) == false) {

			Util.toast(this, getString(R.string.msg_err_inet_connection));
		}

		// The hint is shown only on the very first start and only when there are no tasks.
		if ((get_InitialStart_Prefs() == 0) && 
			 (current_task_list == null || current_task_list.size() == 0)) {

		Util.toast(this, getString(R.string.msg_info_to_add_a_task_press_menu)); 
								 
		}

		// Set on every start, so later starts always read 1 and skip the hint.
		set_InitialStart_Prefs(1);

		// In local mode the filter is first cleared, then applied again with the current location
		// and radius; in all mode only the clear is done.
		if (app_listAcitvity.isLocalTasks()) {

			do_show_all_tasks();
			do_show_local_task();

		} else {

			do_show_all_tasks();
		}
	}

	// ///////////////////////////////////////////////////////////////// //
	// The Entry Point for the screen comes here //
	// ///////////////////////////////////////////////////////////////// //
	@Override
	protected void onResume() {

		super.onResume();

		// No provider means the location sources dialog is being shown
		if (bestProvider != null) {
			// Updates arrive at most once a minute and only after a move of at least 20 metres.
			locationManager.requestLocationUpdates(bestProvider, TaskSetting.One_Minute_is_Sixty_Thou_MiliSeconds,
					TaskLocalService.GPS_MINIMUM_DISTANCE, my_locationListener);
		}

		// Reload first so that tasks added or edited on other screens appear before the filter is
		// reapplied.
		adapter.forceReload();
		if (app_listAcitvity.isLocalTasks()) {

			do_show_all_tasks();
			do_show_local_task();

		} else {

			do_show_all_tasks();
		}

		{
			SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFS, MODE_PRIVATE);

			// This flag is read here only; the indicator and interval text are shown only while it
			// is true.
			boolean isServiceRunning = mySharedPreferences.getBoolean("Is_Service_Running", false);

			if (isServiceRunning) {

				imageView.setVisibility(View.VISIBLE);
				// With the default interval this reads, for example, " 5 min / ", using the
				// localized minute label.
				text_minute_interval_View.setText(" "+ getTimeInterval_Pref()	+ " " + getString(R.string.layout_task_setting_min) +" / ");
				text_minute_interval_View.setVisibility(View.VISIBLE);

			} else {

				imageView.setVisibility(View.GONE);
				text_minute_interval_View.setVisibility(View.GONE);

			}

		}

	}

	// ///////////////////////////////////////////////////////////////// //
	// The Exit Point for the screen comes here //
	// ///////////////////////////////////////////////////////////////// //
	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with requestLocationUpdates in onResume so fixes are not delivered while the
		// screen is paused.
		locationManager.removeUpdates(my_locationListener);

	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();

	}



	private void setUpView() {
		txtLocation = (TextView) findViewById(R.id.location_text);
		txtLocation.setText(R.string.menu_all_tasks);
	}

	/**
	 * Called on menu creation. This callback will only be called the first time
	 * the menu is shown.
	 * 
	 * @param menu
	 *            The menu where we add our items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Ids here are Menu.FIRST (add), +5 (settings) and +9 (quit); +7 and +8 are added in
		// onPrepareOptionsMenu, and each must match a case in onOptionsItemSelected.
		int key_start = Menu.FIRST;

		{

			menu.add(0, key_start, 1, R.string.menu_add_task)
					.setIcon(R.drawable.menu_add);

			// The camera item is added only when this debug flag is set.
			if (Curruntly_Developping_Ver_1_5_1r11beta.IS_ADDING_NEW_FEATURES_at_DEBUG_MODE) {

				menu.add(0, MENU_CAMERA, 1, "Camera")
						.setIcon(R.drawable.menu_camera);
			}
	
			menu.add(0, key_start + 5, 3, R.string.menu_settings).setIcon( R.drawable.menu_settings);
			menu.add(0, MENU_ITEM_HELP, 4, R.string.menu_help).setIcon( R.drawable.menu_help);
			menu.add(0, key_start + 9, 5, R.string.menu_bye).setIcon( R.drawable.menu_quit);

		}

		return true;

	}

	/**
	 * Called right before the menu is shown, every time it is shown. We use it
	 * to switch between the local tasks and all tasks menu entries.
	 * 
	 * @param menu
	 *            The menu to adjust.
	 */

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Only one of the two toggle items is present at a time: local mode offers "all tasks"
		// (Menu.FIRST + 8) and all mode offers "local tasks" (Menu.FIRST + 7).
		if (app_listAcitvity.isLocalTasks()) {

			menu.removeItem(Menu.FIRST + 7);
			MenuItem menuItem = menu.findItem(Menu.FIRST + 8);

			// The findItem check keeps repeated calls from adding the same item twice.
			if (menuItem == null) {

				menu.add(0, Menu.FIRST + 8, 2, R.string.menu_all_tasks)
						.setIcon(R.drawable.menu_all_tasks);
			}

		} else {

			menu.removeItem(Menu.FIRST + 8);

			MenuItem menuItem = menu.findItem(Menu.FIRST + 7);

			if (menuItem == null) {
				menu.add(0, Menu.FIRST + 7, 2, R.string.menu_local_tasks)
						.setIcon(R.drawable.menu_local_tasks);
			}

		}

		return true;
	}

	/**
	 * Called when a menu item is selected.
	 * 
	 * @param item
	 *            The menu item that was selected.
	 * 
	 * @return True if the menu item was handled, false otherwise.
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case Menu.FIRST:

			start_addNewTask();

			return true;

		case MENU_CAMERA:

			Intent intent = new Intent(TaskList.this, TaskCameraPreview.class);
			startActivity(intent);

			return true;

		case Menu.FIRST + 5:

			start_settings(this);

			return true;

		case Menu.FIRST + 7:

			// Switching mode also stores it on the application, so onStart and onResume restore
			// the same view.
			do_show_local_task();

			return true;

		case Menu.FIRST + 8:

			do_show_all_tasks();

			return true;

		case Menu.FIRST + 9:

			// Quitting asks to turn GPS off first only while the GPS provider is enabled; both
			// buttons of that dialog end the activity.
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			boolean isGPSEnabled= manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// Offer to turn GPS off before quitting
			if (isGPSEnabled) {

				start_Disable_GPS_Dialog();

			} else {

				finish();
			}

			return true;
			
		case MENU_ITEM_HELP:
			// The help page address comes from a string resource and opens in whatever activity
			// handles ACTION_VIEW.
			String strURL = getString(R.string.web_help_page);
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
			startActivity(it);
			return true;	

		default:

			return false;
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info;
		// A menuInfo that is not the adapter kind carries no list position, so no menu is built.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		Task task = (Task) getListAdapter().getItem(info.position);

		if (task == null) {
			// For some reason the requested item isn't available, do nothing
			return;
		}
		menu.setHeaderIcon(R.drawable.task);
		menu.setHeaderTitle(task.getTask_name());

		// Each id added here is handled in onContextItemSelected: edit 2, delete 3, share 17,
		// directions 20, search nearby 21, radar 18.
		menu.add(0, Menu.FIRST + 1, 0, R.string.menu_edit_task);
		menu.add(0, Menu.FIRST + 2, 0, R.string.menu_delete_task);
		menu.add(0, MENU_ITEM_SHARE, 0, R.string.menu_share_task);
		menu.add(0,MENU_ITEM_DIRECTION, 0, R.string.menu_get_directions);
		menu.add(0,MENU_ITEM_SEARCH_NEARBY, 0, R.string.menu_search_nearby);
		menu.add(0,MENU_RADAR, 0, R.string.menu_radar);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		switch (item.getItemId()) {
		case Menu.FIRST + 1:

			Task task = (Task) getListAdapter().getItem(info.position);

			// The editor takes the id as a string extra, so the long is converted with string
			// concatenation.
			String strTaskId = task.getTask_id() + "";
			start_editTask(strTaskId);
			return true;
			
		case Menu.FIRST + 2:

			task = (Task) getListAdapter().getItem(info.position);

			start_delete_Dialog(task);

			return true;

		case Menu.FIRST + 6:
			task = (Task) getListAdapter().getItem(info.position);

			// The address is URL-encoded so spaces and punctuation survive inside the geo query.
			String strAddress = Uri.encode(task.getTask_address());

			final Intent geoIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+ strAddress));
			startActivity(geoIntent);

			return true;

		case  MENU_ITEM_DIRECTION:
			task = (Task) getListAdapter().getItem(info.position);

			String str_Dest_daddr = Uri.encode(task.getTask_address());
			// The encoded address becomes the destination address (daddr) parameter, so maps
			// starts route planning to the task.
			String str_URL="http://maps.google.com/maps?&daddr=" + str_Dest_daddr;
			Intent directionsIntent = new Intent(android.content.Intent.ACTION_VIEW,
			Uri.parse(str_URL));
			startActivity(directionsIntent);
			
			return true;
		
			
			
		case  MENU_ITEM_SEARCH_NEARBY:
			task = (Task) getListAdapter().getItem(info.position);

			start_Search_Nearby_Dialog(task);
			
			return true;		
			
		case MENU_ITEM_SHARE:
			task = (Task) getListAdapter().getItem(info.position);
			Intent msg = new Intent(Intent.ACTION_SEND);
			msg.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			// The shared text is "name @ address"; the chooser lets the user pick any app that
			// takes text/plain.
			msg.putExtra(Intent.EXTRA_TEXT, task.getTask_name() +" @ "+	task.getTask_address()
													);

			msg.setType("text/plain");
			startActivity(Intent.createChooser(msg, getString(R.string.menu_share_task)
					));

			return true;		
			
				
		case MENU_RADAR:

			task = (Task) getListAdapter().getItem(info.position);

			Intent radarIntent = new Intent("com.google.android.radar.SHOW_RADAR");

			GeoPoint location = task.getGeoPoint();

			// Converts microdegrees back to degrees as floats, e.g. 45420000 / 1E6f gives 45.42.
			float latitude = location.getLatitudeE6() / 1E6f;

			float longitude = location.getLongitudeE6() / 1E6f;

			radarIntent.putExtra("latitude", latitude);
			radarIntent.putExtra("longitude", longitude);

			// When no app handles the radar action, the catch shows a dialog that offers its
			// market page.
			try {
				startActivity(radarIntent);
			} catch (ActivityNotFoundException ex) {
				showDialog(DIALOG_NO_RADAR);
			}

			return true;

		default:
			return false;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Click on list view opens the task editor
		TextView mTextViewTaskId = (TextView) v.findViewById(R.id.task_id);

		// Reads the id from the row's task_id view instead of the adapter, so the row layout must
		// keep writing the task id there as text.
		String strTaskId = (String) mTextViewTaskId.getText();

		start_editTask(strTaskId);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id without a case returns null, so only DIALOG_NO_RADAR produces a dialog.
		Dialog dialog = null;

		switch (id) {

		case DIALOG_NO_RADAR:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.dialog_title_radar_not_found).setMessage(
							R.string.dialog_msg_no_radar_activity_has_been_installed_please_download_radar_from_the_market)
					.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(
							android.R.string.ok,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// OK opens the radar app's page in the market so the user can
									// install it.
									Intent intent = new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://details?id=com.google.android.radar"));
									startActivity(intent);
								}
							}).setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();

			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Shares TaskMapEditor with the edit path; only the id extra (INTENT_PARA_VAL_TASK_NEW) marks
	 * the call as a new task.
	 */
	private void start_addNewTask() {
		Intent intent = new Intent(this, TaskMapEditor.class);

		String strTaskId = INTENT_PARA_VAL_TASK_NEW;
		intent.putExtra(INTENT_PARA_NAME_TASK_ID, strTaskId);

		startActivity(intent);
	}

	private void start_settings(Context ctx) {

		Intent intent = new Intent(ctx, TaskSetting.class);
		startActivity(intent);

	}

	// For Edit task
	private void start_editTask(String strTaskId) {
		Intent intent = new Intent(this, TaskMapEditor.class);

		intent.putExtra(INTENT_PARA_NAME_TASK_ID, strTaskId);

		startActivity(intent);
	}

	// For Map task
	private void start_mapTask(String strTaskId) {
		Intent intent = new Intent(this, TaskMap.class);

		intent.putExtra(INTENT_PARA_NAME_TASK_ID, strTaskId);

		startActivity(intent);
	}

	private void start_LocationSources_Dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the only way out is OK, which opens location source settings and
		// finishes this activity.
		builder.setIcon(R.drawable.alert_dialog_icon)
		.setTitle(R.string.dialog_location_sources_setting)
				.setMessage( R.string.dialog_mes_check_either_enable_gps_satellites_or_use_wireless_networks_at_settings_my_location)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
								Intent intent =  new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	private void start_delete_Dialog(Task task) {
		// Captured as a final local so the OK listener can delete the task after the dialog
		// returns.
		final long taskId = task.getTask_id();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.alert_dialog_icon).setTitle(
						R.string.dialog_delete).setMessage(
						R.string.dialog_mes_the_task_will_be_deleted).setCancelable(
						false).setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {

								do_deleteTask(taskId);
							}
						}).setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,	int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * After deletion the adapter is reloaded and the current mode reapplied, in the same order
	 * onResume uses.
	 */
	private void do_deleteTask(long taskId) {

		app_listAcitvity.deleteTask(taskId);
		adapter.forceReload();

		if (app_listAcitvity.isLocalTasks()) {

			do_show_all_tasks();
			do_show_local_task();

		} else {

			do_show_all_tasks();
		}

	}

	//0 for first start, 1 afterwards
	public int get_InitialStart_Prefs() {
		SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFS, MODE_PRIVATE);

		return mySharedPreferences.getInt("lastInt", 0);
	}
	public void set_InitialStart_Prefs(int x) {

		SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		editor.putInt("lastInt", x);
		
		editor.commit();
	}

	/**
	 * The radius is stored as a string in meters with a default of "200"; a stored value that is
	 * not a whole number makes parseLong throw NumberFormatException.
	 */
	public long get_Meter_LocalTasks_Prefs()

	{

		SharedPreferences mySharedPreferences = getSharedPreferences(
				MY_PREFS, MODE_PRIVATE);

		String meters = mySharedPreferences.getString("meters", "200");
		return Long.parseLong(meters);

	}

	/**
	 * Applies the filter before storing the mode, so the label and list change together with the
	 * application flag.
	 */
	private void do_show_local_task() {

		show_LocalTasks(true);

		app_listAcitvity.setLocalTasks(true);

	}

	private void do_show_all_tasks() {

		show_LocalTasks(false);
		app_listAcitvity.setLocalTasks(false);
	}

	/**
	 * Local mode filters by the application's current point and saved radius and shows a label
	 * such as "Local tasks (within 200 meters)"; all mode restores the plain label and removes the
	 * filter.
	 */
	private void show_LocalTasks(boolean isLocal) {

		if (isLocal) {
			GeoPoint current_geoPoint = app_listAcitvity.getMyCurruntLocation();

			long meters = get_Meter_LocalTasks_Prefs();

			adapter.filterTasksByLocation(current_geoPoint, meters);

			txtLocation.setText(getString(R.string.menu_local_tasks) + " (" + getString(R.string.msg_info_within) + " " + meters + " " + getString(R.string.msg_info_meters) +")");

		} else {

			txtLocation.setText(R.string.menu_all_tasks);
			adapter.removeLocationFilter();

		}
	}

	protected int getTimeInterval_Pref() {

		SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFS, MODE_PRIVATE);

		// Interval in minutes stored as a string, "5" when unset; it feeds only the
		// running-service indicator text.
		String str_time_minutes = mySharedPreferences.getString("minutes", "5");

		return Integer.parseInt(str_time_minutes);
	}

	
    /**
     * The dialog asks for a search word and opens a maps query for that word near the task's
     * address.
     */
    private void start_Search_Nearby_Dialog(final Task task) {
    	
        View addressDialogView =        LayoutInflater.from(this).inflate(R.layout.task_dialog_address, null);
         
        
        final TaskAddressDialogWrapper wrapper = new TaskAddressDialogWrapper(addressDialogView);
        
		new AlertDialog.Builder(this)
        
        .setIcon(R.drawable.menu_search)
        
        .setTitle(R.string.dialog_title_search_nearby_e_g_pizza)

        .setView(addressDialogView)
                    
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        	
            public void onClick(DialogInterface dialog, int whichButton) {
                
            	
                String str_Dest_daddr = Uri.encode(task.getTask_address());
            				
				// The wrapper reads the text the user typed into the inflated dialog view.
				String qurey_word= wrapper.getAddress();
				
				
				// An empty word only shows a toast and opens nothing.
				if (qurey_word.equalsIgnoreCase("")) {
					
					Util.toast(TaskList.this, getString(R.string.msg_err_enter_the_search_word));
					
				} else {
					
					
					
					// For example the word pizza gives "...?q=pizza near " followed by the encoded
					// task address.
					String str_URL="http://maps.google.com/maps?q=" + Uri.encode(qurey_word) +" near " + str_Dest_daddr;
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str_URL));
					startActivity(intent);
					
				}
	
				
            	
         
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Ignore.
            }
        })
        .show();
    }


    /**
     * Both buttons end the activity: OK first opens location source settings so the user can turn
     * GPS off there, and Cancel closes the dialog and finishes.
     */
    private void start_Disable_GPS_Dialog() {

	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setIcon(R.drawable.gps_on)
	.setTitle(R.string.msg_info_disabling_gps)
			.setMessage( R.string.msg_info_do_you_want_to_uncheck_use_gps_satellites_option)
			.setCancelable(false)
			.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int id) {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
							// Finishing right after startActivity leaves the settings screen on
							// top without returning to this list.
							finish();
						}
					})
			.setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int id) {
							dialog.cancel();
							finish();

						}
					});

	AlertDialog alert = builder.create();
	alert.show();

}


		
	
}
