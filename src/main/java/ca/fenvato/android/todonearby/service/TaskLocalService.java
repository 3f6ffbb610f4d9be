/*
 * Runs as a started Android service that listens for location fixes. Once the user-set number of
 * minutes has passed since the last check, it searches the application's tasks within a user-set
 * radius and posts a notification naming the first match and the count. onStart picks a provider,
 * subscribes the shared listener, sets the running flag in shared preferences and posts an ongoing
 * "started" notification; onDestroy removes the listener, clears the flag and cancels all four
 * notification ids. The static lastTime is set in onStart and advanced in find_Local_Todos_NearBy,
 * and it decides whether a fix triggers a search. Radius, interval and notification style are
 * reread from the "mySharedPreferences_1" file on each use.
 */
package ca.fenvato.android.todonearby.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;

import ca.fenvato.android.todonearby.Curruntly_Developping_Ver_1_5_1r11beta;
import ca.fenvato.android.todonearby.Notify_AnyTime_Message;
import ca.fenvato.android.todonearby.Notify_OnTime_Message;
import ca.fenvato.android.todonearby.R;
import ca.fenvato.android.todonearby.TaskApplication;
import ca.fenvato.android.todonearby.TaskSetting;
import ca.fenvato.android.todonearby.TaskTab;
import ca.fenvato.android.todonearby.task.Task;
import ca.fenvato.android.todonearby.util.Util;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class TaskLocalService extends Service  {
	
	private static final String TAG = "TaskLocalService";
	/**
	 * Each notification kind has its own id, so posting one replaces only the earlier one of that
	 * kind. onDestroy cancels all four.
	 */
	private static final int NOTIFY_ME_ID = 1337;
	private static final int NOTIFY_ME_ID_MIN_TIME = 1338;
	private static final int NOTIFY_ME_ID_NO_LOCAL_TASKS = 1339;
	private static final int GPS_ALARM_STARTED_ID = 1448;
	
	/**
	 * Passed as the minimum distance to requestLocationUpdates, so the provider holds back fixes
	 * that moved less than this from the last one.
	 */
	public static final float GPS_MINIMUM_DISTANCE = 20.0F;		// in Meters  (20 meters);
	private LocationManager locationManager = null;
   
	
	/**
	 * Counters that only feed the debug notification titles; they restart from zero whenever a new
	 * service instance is created.
	 */
	private int count_now = 0;
	private int count_on_time = 0;

	
	/**
	 * Static, so it is shared across service instances; onStart resets it to the start time.
	 */
	private static long lastTime;  // to record last time
    
	private TaskApplication taskApp;
	
	
	 
	/** Called when the service is first created. */
    @Override
    public void onCreate() {
    	
    	super.onCreate();
    	 
    	// Both fields are set here, before onStart and the listener run, and those rely on them
    	// being non-null.
    	locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    	taskApp = (TaskApplication)getApplication(); 
    	
    }
    
    
    
    @Override
    public void onStart(Intent intent, int startId)
    {
    	super.onStart(intent, startId);
    	
    	Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); 
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		
		// With enabledOnly true, only an enabled provider is returned, or null when none fits.
		String str_best_provider = locationManager.getBestProvider(criteria, true);
		// With every provider off, wait on GPS: its fixes arrive once the user turns it on.
		if (str_best_provider == null)
			str_best_provider = LocationManager.GPS_PROVIDER;
		
		// The minutes are multiplied by a long, so large values cannot overflow int; 5 minutes
		// gives 300000 ms.
		long real_timeInterval = getTimeInterval_Pref() * TaskSetting.One_Minute_is_Sixty_Thou_MiliSeconds;
		
		// A repeated onStart passes the same listener again, which replaces its earlier
		// registration instead of adding a second one.
		locationManager.requestLocationUpdates(str_best_provider, real_timeInterval, GPS_MINIMUM_DISTANCE, my_locationListener);
    	Util.toast(this, getString(R.string.msg_info_starting_gps_alarm));  
	    // The flag is written true here and false in onDestroy, so the preference reflects whether
	    // the alarm is on.
	    set_Enable_GPSAlarm_Pref();
    	show_GPS_Alarm_Started_Notification();
    	// Starting the clock now means the first search runs only on a fix that arrives a full
    	// interval after the start.
    	lastTime = System.currentTimeMillis();  // to record last time
    }
    
    
    @Override
    public void onDestroy() {
    	
    	super.onDestroy();
    	
    	// Uses the same listener reference that onStart registered, so updates stop.
    	locationManager.removeUpdates(my_locationListener);
    	Util.toast(this, getString(R.string.msg_info_stopping_gps_alarm));
    	set_Disable_GPSAlarm_Pref();
    	
    	NotificationManager mgr=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(NOTIFY_ME_ID);
    	mgr.cancel(NOTIFY_ME_ID_MIN_TIME);
    	mgr.cancel(NOTIFY_ME_ID_NO_LOCAL_TASKS);
        mgr.cancel(GPS_ALARM_STARTED_ID);
    	
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null, so the service can only be started and stopped, not bound.
        return null;
    }
   
    
  
	/**
	 * Called from the listener for each fix, and with null when a provider is disabled. A non-null
	 * fix runs the search only when at least the configured minutes have passed since lastTime;
	 * otherwise it just counts the fix.
	 */
	private void find_Local_Todos_NearBy(Location currentLocation)
    {
      if (currentLocation != null) // current location is available
      {
    	  // Location updates may arrive more often than the configured interval,
    	  // so the elapsed wall-clock time is checked against it.
    	  long currTime = System.currentTimeMillis();
    	  long elapsedTime = currTime - lastTime;
    	  // Example: 450000 ms elapsed gives 7.5 minutes; with an interval of 5 the difference is
    	  // 2.5, so the search runs.
    	  double min_elapsedTime = (double) elapsedTime / TaskSetting.One_Minute_is_Sixty_Thou_MiliSeconds;
    	  double min_time_interval = getTimeInterval_Pref();   // in Minutes
    	  
    	  
    	  // An elapsed time exactly equal to the interval also counts as passed.
    	  if (0 <= (min_elapsedTime - min_time_interval))        // configured interval has passed
    	  {
    		  // lastTime moves only when a search runs, so fixes in between never push the next
    		  // search back.
    		  lastTime = currTime;
        	  
    		  notifyMe_onLocationChanged_for_On_Minimum_Time();
    		  
    		  // Geo Point
    		  Double geoLat = currentLocation.getLatitude() * 1E6;
	          Double geoLng = currentLocation.getLongitude() * 1E6;
	          GeoPoint current_geoPoint = new GeoPoint(geoLat.intValue(), geoLng.intValue());
	          
	          // searching radius
	          long searchRadius = getSearchRadius_Pref();
	            
	          // Searching local tasks
	          ArrayList<Task> local_tasks = taskApp.isLocalTaskNearBy(current_geoPoint, searchRadius);
	            
	            // Sending notification of the number of local tasks
	           notifyMe_numberOfLocalTasks(local_tasks);  
    	  }
    	  else
    	  {
    		  
    		  notifyMe_onLocationChanged_for_Any_Time();
    	  }
	    	    	  
      }
      else // current location is not available
      {
    	  // The null case only shows a toast; lastTime and any posted notifications stay as they
    	  // are.
    	  Util.toast(this, getString(R.string.msg_err_gps_your_current_location_is_temporarily_unavailable));
      }
     
    } 
	
	protected long getSearchRadius_Pref()
	{
    	SharedPreferences mySharedPreferences = getSharedPreferences("mySharedPreferences_1", MODE_PRIVATE);
        
        String meters = mySharedPreferences.getString("meters", "200");
    	
		// The setting is stored as a string; a non-numeric value makes parseLong throw
		// NumberFormatException.
		return Long.parseLong(meters);
	}
	
	
	protected int getTimeInterval_Pref()   // time interval of GPS update. In minutes
	{
    	SharedPreferences mySharedPreferences = getSharedPreferences("mySharedPreferences_1", MODE_PRIVATE);
        
		// Falls back to "5" minutes when the key was never saved.
		String str_time_minutes = mySharedPreferences.getString("minutes", "5");
		
		return Integer.parseInt(str_time_minutes);
	}
	
	
	protected int getNotifications_Pref()
	{
    	SharedPreferences mySharedPreferences = getSharedPreferences("mySharedPreferences_1", MODE_PRIVATE);
    	
    	
		// With no saved choice, the sound and vibration setting is used.
		String str_notifications = mySharedPreferences.getString("notifications", TaskSetting.SOUND_VIBRATE);
		
		return Notifications_Str_2_no(str_notifications);
	}
	
	
	
	/**
	 * Matches TaskSetting's constants in any letter case, giving 0 to 3. Any other string falls
	 * through to 0, the same as NONE.
	 */
	public int Notifications_Str_2_no(String str_notifications)
	{
		int no = 0;
		

		if (str_notifications.equalsIgnoreCase(TaskSetting.NONE))
		{
			no = 0;
		}
		else if (str_notifications.equalsIgnoreCase(TaskSetting.SOUND))
		{
			no = 1;
		}
		else if (str_notifications.equalsIgnoreCase(TaskSetting.VIBRATE))
		{
			no = 2;
		}
		else if (str_notifications.equalsIgnoreCase(TaskSetting.SOUND_VIBRATE))
		{
			no = 3;
		}
		return no;
	}
	
	
	private void set_Disable_GPSAlarm_Pref()
	{
		SharedPreferences mySharedPreferences = getSharedPreferences("mySharedPreferences_1", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("Is_Service_Running", false);
		// commit writes synchronously before returning.
		editor.commit();
	}
    
    
	private void set_Enable_GPSAlarm_Pref()
	{
		SharedPreferences mySharedPreferences = getSharedPreferences("mySharedPreferences_1", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("Is_Service_Running", true);
		editor.commit();
		
	}

	/**
	 * Held in a final field so that onStart and onDestroy register and remove the same instance.
	 */
	private final LocationListener my_locationListener = new LocationListener()				
    {
	
		
		
		@Override
		public void onLocationChanged( android.location.Location myLocation )
		{
			
			find_Local_Todos_NearBy(myLocation);
			  
	    } 
		
		
		@Override
		public void	onProviderDisabled(String provider) 
		{
		  Util.toast(TaskLocalService.this, provider + " provider disabled");
		  
		  // Passing null sends the search into its "location unavailable" branch.
		  find_Local_Todos_NearBy(null);
		  
		}
		 
		
		@Override
		public void	onProviderEnabled(String provider){
		  Util.toast(TaskLocalService.this, provider + " provider enabled " + provider);
		}
		
		

		@Override
	    public void onStatusChanged(String provider, 
	                                int status, 
	                                Bundle extras) {
			
			// Only OUT_OF_SERVICE tells the user anything; the other statuses are ignored.
			switch(status)
			{
				case LocationProvider.OUT_OF_SERVICE :
					Util.toast(TaskLocalService.this, provider + " provider: Out of Service");
					break;
					
					
				case LocationProvider.AVAILABLE :
					break;
					
				case LocationProvider.TEMPORARILY_UNAVAILABLE : 
					 
					 break;
					 
				
			   default: break;
				     
			} 
			
		}
		
    };
    
    private void notifyMe_onLocationChanged_for_On_Minimum_Time()   // debug mode: a fix once the interval has passed
    {
    	count_on_time++;
    	// The fixed id makes each post replace the last, and the counter in the title shows how
    	// many there have been.
    	notifyMe_Developer(NOTIFY_ME_ID_MIN_TIME, Notify_OnTime_Message.class, "On Time (" + count_on_time + ")");
    }
    
    
    private void notifyMe_onLocationChanged_for_Any_Time()  // debug mode: a fix within the interval
    {
    	count_now++;
    	notifyMe_Developer(NOTIFY_ME_ID, Notify_AnyTime_Message.class, "Any Time (" + count_now + ")");
    }
    
    
    // Developer messages, posted only while the debug flag is on
    private void notifyMe_Developer(int id, Class<?> screen, String strTitle)
    {
    	// Unless the debug flag is on, nothing is posted, but the callers still increment their
    	// counters.
    	if (!Curruntly_Developping_Ver_1_5_1r11beta.IS_ADDING_NEW_FEATURES_at_DEBUG_MODE)
    	{
    		return;
    	}
    	NotificationManager mgr=(NotificationManager)getSystemService(TaskLocalService.NOTIFICATION_SERVICE);
    	Notification notification = new Notification(R.drawable.marker, strTitle, System.currentTimeMillis());
    	// Opens the given screen when the notification is selected.
    	PendingIntent message = PendingIntent.getActivity(this, 0, new Intent(this, screen), 0);
    	notification.setLatestEventInfo(this, strTitle, "Location changed", message);
    	mgr.notify(id, notification);
    }
    
    
 // Notification for the numbers of local tasks
    private void notifyMe_numberOfLocalTasks(ArrayList<Task> local_tasks)  
    {
    	NotificationManager mgr=(NotificationManager)getSystemService(TaskLocalService.NOTIFICATION_SERVICE);
    	// An empty list posts nothing, so an earlier local-task notification stays visible.
    	int numberOfLocalTasks = local_tasks.size();

        if (numberOfLocalTasks > 0)
        {	
        	// Only the first task is named. For example, three matches with "Buy milk" first give
        	// "Buy milk, ... (3)".
        	String strTaskName = local_tasks.get(0).getTask_name();

        	if (numberOfLocalTasks > 1)
        	{
        		strTaskName += ", ...";
        	}
        	
        	Notification notification = new Notification(R.drawable.marker,
                                                          strTaskName + " (" + numberOfLocalTasks + ")",
                                                          System.currentTimeMillis());
        	PendingIntent localTodoListView = PendingIntent.getActivity(this, 0,
                new Intent(this, TaskTab.class), 0);

        	notification.setLatestEventInfo(this,
        			                        strTaskName + " (" + numberOfLocalTasks + ")",
        			                        getString(R.string.msg_info_select_to_view_local_to_dos),
                                            localTodoListView);
        
        	// Also attaches the count to the notification as its number field.
        	notification.number = numberOfLocalTasks;

        	
        	// sound / vibration according to the notifications setting
        	if (numberOfLocalTasks != 0)
        	{
        		// Cases 0 to 3 follow Notifications_Str_2_no, which never returns anything else.
        		// The flags are ORed onto defaults.
        		switch (getNotifications_Pref())
        		{
					case 0 : 
						// no need to add anything to the default option
						break;
    			
					case 1 : 
						notification.defaults |= Notification.DEFAULT_SOUND;
						break;
    			
					case 2 : 
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						break;
    			
					case 3 : 
						notification.defaults |= Notification.DEFAULT_SOUND;
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						break;
    			
					default : break;
        		}
        	}
        
        	// Reusing one id replaces the previous count rather than stacking notifications.
        	mgr.notify(NOTIFY_ME_ID_NO_LOCAL_TASKS, notification);
        	  
        }
        
    } 
    
    
private void show_GPS_Alarm_Started_Notification()
{
	NotificationManager mgr=(NotificationManager)getSystemService(TaskLocalService.NOTIFICATION_SERVICE);
	
    	
    	Notification notification = new Notification(R.drawable.gps_alarm,
                                                      getString(R.string.msg_info_gps_alarm_started),
                                                      System.currentTimeMillis());
    	
    	PendingIntent contentIntent = 
    	   PendingIntent.getActivity(this, 0,
                    new Intent(this, TaskSetting.class), 0);
    	
    	
    	// The debug title adds the minimum distance, for example "(200/5/20)" for
    	// radius/minutes/meters; the normal title shows "(200/5)".
    	if (Curruntly_Developping_Ver_1_5_1r11beta.IS_ADDING_NEW_FEATURES_at_DEBUG_MODE)
    	{
    		String str_title = getString(R.string.msg_info_gps_alarm_started) +
    		                   " (" + 
    		                   (int) getSearchRadius_Pref() +
    		                   "/" +
    		                   getTimeInterval_Pref() +
    		                   "/" + 
    		                   (int) GPS_MINIMUM_DISTANCE +  
    		                   ")";
    		
    		notification.setLatestEventInfo(this, str_title, 
    				getString(R.string.msg_info_select_to_set_up_gps_alarm),
                    contentIntent);
    	}
    	else
    	{
    		String str_title = getString(R.string.msg_info_gps_alarm_started) + 
		                  " (" + 
		                  (int) getSearchRadius_Pref() +
		                  "/" +
		                  getTimeInterval_Pref() +  
		                  ")";

            notification.setLatestEventInfo(this, str_title, getString(R.string.msg_info_select_to_set_up_gps_alarm),  
                                            contentIntent);
    	}
   	
    	// Ongoing notifications cannot be cleared by the user, so this one stays until onDestroy
    	// cancels GPS_ALARM_STARTED_ID.
    	notification.flags |= Notification.FLAG_ONGOING_EVENT;
    	 
		mgr.notify(GPS_ALARM_STARTED_ID, notification);

}
    
    
    
}
