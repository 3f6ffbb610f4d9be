/*
 * Settings screen for the nearby-task alarm. Three spinners choose a distance in meters, a check
 * interval in minutes and a notification style, and each choice is saved as a string in the
 * "mySharedPreferences_1" preferences as soon as it is picked. onResume turns the stored values
 * back into spinner positions, so the arrays at the end of the class and those index formulas must
 * change together. Start checks that the GPS provider is on, saves all three choices and, after
 * the user confirms, restarts TaskLocalService. Stop clears the running flag, stops the service
 * and offers to open location settings if GPS is still on.
 */
package ca.fenvato.android.todonearby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import ca.fenvato.android.todonearby.service.TaskLocalService;

/*
 * Settings
 */
public class TaskSetting extends Activity {
	
	private static final String TAG = "TaskSetting";
	
	public static final long One_Minute_is_Sixty_Thou_MiliSeconds = 60 * 1000; // Milliseconds = Seconds * 1000

	/**
	 * Id used by the tip item and also by the Export item, so both reach the same branch of
	 * onOptionsItemSelected.
	 */
	public static final int MENU_ITEM_TIP_ME = 16;
	
	private TextView textViewAppVerName;
	/**
	 * Filled by setUpUI; its versionName also goes into the subject of the tip mail.
	 */
	PackageInfo packageInfo;
	
	private Spinner s1_meters, s2_time_minutes, s3_notifications;
	private Button btnStart, btnStop, btnOK;
	
	/**
	 * Notification labels. onCreate replaces these defaults with resource strings, and that same
	 * text is what gets stored in preferences and compared by Notifications_Str_2_no.
	 */
	public static String NONE = "None (Status Bar)";
	public static String SOUND = "Sound";
	public static String VIBRATE = "Vibration";
	public static String SOUND_VIBRATE = "Sound + Vibration";
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Labels are resolved before setContentView and setUpUI because the third spinner's
		// adapter is built from mStrings3_notifications; the array is static, so each new instance
		// refills it.
		NONE = getString(R.string.msg_info_none_status_bar);
		SOUND = getString(R.string.msg_info_sound);
		VIBRATE = getString(R.string.msg_info_vibration);
		SOUND_VIBRATE = getString(R.string.msg_info_sound_vibration);
		
		// Array positions 0 to 3 must match the numbers Notifications_Str_2_no returns, since
		// onResume uses that number as the spinner index.
		mStrings3_notifications[0] = NONE;
		mStrings3_notifications[1] = SOUND;
		mStrings3_notifications[2] = VIBRATE;
		mStrings3_notifications[3] = SOUND_VIBRATE;
		
		setContentView(R.layout.task_setting);
		
        // Set up User Interface
    	setUpUI();
	}
	
    /*
	 * Set up user interface.
	 */
    private void setUpUI(){
			textViewAppVerName = (TextView) findViewById(R.id.txtVersionName);
			
			PackageManager packageManager = this.getPackageManager();
			try {
				packageInfo = packageManager.getPackageInfo( "ca.fenvato.android.todonearby",
					    PackageManager.GET_UNINSTALLED_PACKAGES);
				String versionName;
				
				// With the Curruntly_Developping_Ver_1_5_1r11beta flag set, the version shows as
				// versionName + "r" + versionCode + "beta"; otherwise it shows versionName alone.
				if(Curruntly_Developping_Ver_1_5_1r11beta.IS_ADDING_NEW_FEATURES_at_DEBUG_MODE){
				versionName = packageInfo.versionName + "r" + packageInfo.versionCode + "beta";
				} else {
					versionName = packageInfo.versionName;
				}
				textViewAppVerName.setText("Version: " + versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// If the package lookup fails, a resource message takes the place of the version
				// and packageInfo stays null.
				textViewAppVerName.setText(R.string.msg_err_unknown_version);
			}
			
			///// Spinner /////
	        s1_meters = (Spinner) findViewById(R.id.spinner1);
	        // Every selection is written to preferences at once, not only when Start is pressed.
	        s1_meters.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					String meters = (String) s1_meters.getSelectedItem();
					set_Meter_LocalTasks_Prefs(meters);
				}
				public void onNothingSelected(AdapterView<?> arg0) {}	
			});
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	                android.R.layout.simple_spinner_item, mStrings1_meters);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        s1_meters.setAdapter(adapter);
	        
	        s2_time_minutes = (Spinner) findViewById(R.id.spinner2);
	        s2_time_minutes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					String time_miutes = (String) s2_time_minutes.getSelectedItem();
					set_Time_Minutes_TimeInterval_Prefs(time_miutes);
					// The interval string is parsed as an int; only "1" and "2" from
					// mStrings2_minutes fall below 3 and raise the battery warning, whose OK
					// button just closes it.
					if(Integer.parseInt(time_miutes) < 3){
						AlertDialog.Builder builder = new AlertDialog.Builder(TaskSetting.this);
						builder.setIcon(R.drawable.alert_dialog_icon)
								.setTitle(R.string.msg_info_gps_battery)
								.setMessage(R.string.msg_info_under_5_minutes_the_device_consumes_battery_power_more_quickly)
								.setCancelable(false)
								.setPositiveButton(R.string.dialog_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				public void onNothingSelected(AdapterView<?> arg0) {}	
			});
	        ArrayAdapter<String> adapter2_time_minutes = new ArrayAdapter<String>(this,
	                android.R.layout.simple_spinner_item, mStrings2_minutes);
	        adapter2_time_minutes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        s2_time_minutes.setAdapter(adapter2_time_minutes);
	        
	        s3_notifications = (Spinner) findViewById(R.id.spinner3);
	        s3_notifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					String notifications = (String) s3_notifications.getSelectedItem();
					
					set_Notifications_Methods_Prefs(notifications);
				}
				public void onNothingSelected(AdapterView<?> arg0) {}	
			});
	        ArrayAdapter<String> adapter3_notifications = new ArrayAdapter<String>(this,
	                android.R.layout.simple_spinner_item, mStrings3_notifications);
	        adapter3_notifications.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        s3_notifications.setAdapter(adapter3_notifications);
	        
	        btnStart = (Button) findViewById(R.id.btnStart);
	        btnStart.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					boolean is_gps_enabled;
					
					// GPS state is read at click time. If the provider is off, the enable dialog
					// is shown and nothing is saved; otherwise all three current selections are
					// saved again before the confirmation dialog.
					is_gps_enabled = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
					
					if(!is_gps_enabled){
						start_Enable_GPS_Dialog();
					} else {
						String str_meters = (String) s1_meters.getSelectedItem();
						set_Meter_LocalTasks_Prefs(str_meters);
						
						String str_time_minutes = (String) s2_time_minutes.getSelectedItem();
						set_Time_Minutes_TimeInterval_Prefs(str_time_minutes);
						
						String notifications = (String) s3_notifications.getSelectedItem();
						set_Notifications_Methods_Prefs(notifications);
						
						start_Start_GPSAlarm_Dialog(str_meters, str_time_minutes);
					}
				}
			});
	        
	        btnStop = (Button) findViewById(R.id.btnStop);
	        btnStop.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					// The service is stopped first whatever the GPS state; the disable prompt
					// appears only if the GPS provider is still enabled afterwards.
					stop_Service();
					
			        boolean is_gps_enabled;
					
					is_gps_enabled = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
					
					if(is_gps_enabled){
						start_Disable_GPS_Dialog();
					}
				}
			});
	}
	
	/**
	 * Builds a confirmation from three resource fragments with meters and minutes spliced in, each
	 * joined by one space, e.g. part1 + " 200 " + part2 + " 5 " + part3. OK stops and then starts
	 * TaskLocalService; Cancel only closes the dialog.
	 */
	private void start_Start_GPSAlarm_Dialog(String meters, String minutes){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.gps_alarm)
				.setTitle(R.string.dialog_title_gps_alarm)
				.setMessage(new StringBuilder(getString(R.string.msg_info_etc_part_1))
                .append(" ").append(meters).append(" ")
                .append(getString(R.string.msg_info_etc_part_2)).append(" ")
                .append(minutes).append(" ")
                .append(getString(R.string.msg_info_etc_part_3)).toString())
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Restart the service with the new settings
								stop_Service();
								// stop_Service has already cleared Is_Service_Running, so the
								// service is started from a stopped state.
								start_Service();
							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Offers to open the system location-source settings so the user can turn GPS off; OK also
	 * finishes this activity, while Cancel leaves it open.
	 */
	private void start_Disable_GPS_Dialog(){
		// Ask the user if they want to disable GPS_PROVIDER Satellite
			AlertDialog.Builder builder = new AlertDialog.Builder(TaskSetting.this);
			builder.setIcon(R.drawable.gps_on)
					.setTitle(R.string.msg_info_disabling_gps)
					.setMessage(R.string.msg_info_do_you_want_to_uncheck_use_gps_satellites_option)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Goto 'Settings'
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

									TaskSetting.this.startActivity(intent);
									
									// Finish this 'TasksSetting'
									TaskSetting.this.finish();
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
	}
	
	/**
	 * Same flow as start_Disable_GPS_Dialog with the enable message; it reuses the disabling title
	 * resource.
	 */
	private void start_Enable_GPS_Dialog(){
		// Ask the user if they want to enable GPS_PROVIDER Satellite
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.gps_on)
					.setTitle(R.string.msg_info_disabling_gps)
					.setMessage(R.string.msg_info_do_you_want_to_chcheck_use_gps_satellites_option)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Goto 'Settings'
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
									
									// Finish this 'TasksSetting'
									TaskSetting.this.finish();
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
	}
	
@Override
	protected void onResume() {
		super.onResume();

		///// Spinner /////
		int n_meters = (int)this.get_Meter_LocalTasks_Prefs()/100 - 1;
		
		// Entries of 2000 and up are not spaced by 100 in mStrings1_meters, so their computed
		// values 19, 29, 39 and 49 are mapped to indices 10 to 13 explicitly.
		if(n_meters == 19){
			this.s1_meters.setSelection(10);
		} else if (n_meters == 29){
			this.s1_meters.setSelection(11);
		} else if(n_meters == 39){
			this.s1_meters.setSelection(12);
		} else if(n_meters == 49){
			this.s1_meters.setSelection(13);
		} else {
			// For 100 to 1000 the computed value is the index itself, e.g. 1000 gives 9.
			this.s1_meters.setSelection(n_meters);
		}
		
		int n2_time_minutes = this.get_Time_Minutes_TimeInterval_Prefs();
		
		// Below 5 the index is minutes - 1 (1 gives 0, 4 gives 3); from 5 up it is minutes/5 + 3
		// (5 gives 4, 10 gives 5, 30 gives 9).
		if(n2_time_minutes < 5){
			n2_time_minutes = n2_time_minutes - 1;
		} else {
			n2_time_minutes = n2_time_minutes/5 + 3;
		}
		
		this.s2_time_minutes.setSelection(n2_time_minutes);
		
		// The stored label becomes 0 to 3 through Notifications_Str_2_no, matching the order of
		// mStrings3_notifications.
		this.s3_notifications.setSelection(this.get_Notifications_Methods_Prefs());
		
	}
	
	@Override
	protected void onPause() {
		// Pausing marks local tasks on the application object and finishes the screen, so
		// reopening it runs onCreate again instead of resuming.
		super.onPause();
		
		((TaskApplication)getApplication()).setLocalTasks(true);
		TaskSetting.this.finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Export item is added only when the debug flag is set.
		if(Curruntly_Developping_Ver_1_5_1r11beta.IS_ADDING_NEW_FEATURES_at_DEBUG_MODE){
		menu.add(0, MENU_ITEM_TIP_ME, 4, "Export")
			.setIcon(R.drawable.menu_export);
		}
		
		menu.add(0, MENU_ITEM_TIP_ME, 4, R.string.menu_tip_me)
			.setIcon(R.drawable.menu_tip_me);

		// Help uses the id defined in TaskList so the switch below can match it.
		menu.add(0, TaskList.MENU_ITEM_HELP, 5, R.string.menu_help)
				.setIcon(R.drawable.menu_help);

		return true;
	}
	
	/*
	 * Handle the selected option menu item.
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		// The quit id comes from TaskMap; selecting it only finishes this screen.
		case TaskMap.MENU_ITEM_QUIT:
			TaskSetting.this.finish();
			
			return true;
			
		case MENU_ITEM_TIP_ME:
			// Opens a mail chooser with a fixed recipient and a subject built from the app name,
			// packageInfo.versionName and the tip text.
			i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("plain/text");
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"} );
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "TodoNearBy (" + packageInfo.versionName + ") - " + getString(R.string.menu_tip_me));
			startActivity(Intent.createChooser(i, getString(R.string.msg_info_send_mail)));
	
			return true;
			
		case TaskList.MENU_ITEM_HELP:
			// The help address comes from the web_help_page string resource and opens in whatever
			// app handles ACTION_VIEW for it.
			String strURL = getString(R.string.web_help_page);
			android.content.Intent intent = new android.content.Intent(
					android.content.Intent.ACTION_VIEW, android.net.Uri
							.parse(strURL));
			startActivity(intent);

			return true;
		}

		// Any other id is left unhandled and false is returned.
		return false;
	}
	
	/**
	 * Each setter writes one string key and calls commit(), which saves synchronously, so a read
	 * right after sees the new value.
	 */
	public void set_Meter_LocalTasks_Prefs(String meters) {
		// These are our preferences. They are saved in 
		// /data/data/<package-name>/shared_prefs/mySharedPreferences_1.xml
		SharedPreferences mySharedPreferences = getSharedPreferences("mySharedPreferences_1", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("meters", meters);
				editor.commit();
	}
	
	public long get_Meter_LocalTasks_Prefs(){
		SharedPreferences mySharedPreferences = getSharedPreferences("mySharedPreferences_1", MODE_PRIVATE);
		// Defaults to "200" when never set. Long.parseLong throws on non-numeric text, so only
		// numeric strings such as the spinner entries belong under this key.
		String meters = mySharedPreferences.getString("meters", "200");
		
		return Long.parseLong(meters);
	}
	
	public void set_Time_Minutes_TimeInterval_Prefs(String minutes) {
		// These are our preferences. They are saved in 
		// /data/data/<package-name>/shared_prefs/mySharedPreferences_1.xml
		SharedPreferences mySharedPreferences = getSharedPreferences("mySharedPreferences_1", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("minutes", minutes);
				editor.commit();
	}
	
	public int get_Time_Minutes_TimeInterval_Prefs(){
		SharedPreferences mySharedPreferences = getSharedPreferences("mySharedPreferences_1", MODE_PRIVATE);
		// Defaults to "5", which onResume maps to spinner index 4.
		String str_time_minutes = mySharedPreferences.getString("minutes", "5");
		
		return  Integer.parseInt(str_time_minutes);
	}
	
	public void set_Notifications_Methods_Prefs(String notifications) {
		// These are our preferences. They are saved in 
		// /data/data/<package-name>/shared_prefs/mySharedPreferences_1.xml
		SharedPreferences mySharedPreferences = getSharedPreferences("mySharedPreferences_1", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("notifications", notifications);
				editor.commit();
	}
	
	public int get_Notifications_Methods_Prefs(){
		SharedPreferences mySharedPreferences = getSharedPreferences("mySharedPreferences_1", MODE_PRIVATE);
		// The default is the Sound + Vibration label, which gives index 3.
		String str_notifications = mySharedPreferences.getString("notifications", SOUND_VIBRATE);
		
		return  Notifications_Str_2_no(str_notifications);
	}
	
	/**
	 * Compares case-insensitively against the current labels: NONE gives 0, SOUND 1, VIBRATE 2,
	 * SOUND_VIBRATE 3, and any other string also gives 0.
	 */
	public int Notifications_Str_2_no(String str_notifications){
		int no = 0;
		
		if(str_notifications.equalsIgnoreCase(NONE)){
			no = 0;
		} else if (str_notifications.equalsIgnoreCase(SOUND)){
			no = 1;
		} else if (str_notifications.equalsIgnoreCase(VIBRATE)){
			no = 2;
		} else if (str_notifications.equalsIgnoreCase(SOUND_VIBRATE)){
			no = 3;
		}
		
		return no;
	}
	
	/**
	 * Any exception from startService is logged under TAG rather than passed to the caller.
	 */
	private void start_Service(){
		try {
			startService(new Intent(TaskSetting.this, TaskLocalService.class));
		} catch (Exception e) {
			Log.e(TAG, "TaskLocalService failed to start.", e);
		}
	}

	private void stop_Service(){
		// The running flag is set to false in preferences before the service is told to stop.
		set_Disable_GPSAlarm_Pref();
		stopService(new Intent(TaskSetting.this, TaskLocalService.class));
	}
	
	private void set_Disable_GPSAlarm_Pref() {
		// These are our preferences. They are saved in 
		// /data/data/<package-name>/shared_prefs/mySharedPreferences_1.xml
		SharedPreferences mySharedPreferences = getSharedPreferences("mySharedPreferences_1", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("Is_Service_Running", false);
				editor.commit();
	}
	
	///// for Spinner /////
	private static final String[] mStrings1_meters = { 
		"100", "200", "300", "400", "500", "600", "700", "800", "900", "1000",
		"2000", "3000", "4000", "5000" 
	};
	
	/**
	 * Positions match onResume: 1 to 4 sit at indices 0 to 3, then 5 to 30 in steps of 5 sit at
	 * indices 4 to 9.
	 */
	private static final String[] mStrings2_minutes = { 
		"1", "2", "3", "4", "5", "10", "15", "20", "25", "30" 
	};
	
	/**
	 * Holds four entries that onCreate fills with resource labels; their order must match the
	 * numbers from Notifications_Str_2_no.
	 */
	private static String[] mStrings3_notifications = new String[4];
}
