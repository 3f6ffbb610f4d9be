/*
 * Base MapActivity whose onCreate stores the LocationManager and the TaskApplication object in
 * protected fields for subclasses to use, and which reports that no route is displayed.
 */
package ca.fenvato.android.todonearby;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.maps.MapActivity;

public class TaskSuperMapActivity extends MapActivity {
	
	protected TaskApplication app_TaskManagerApplication;
	protected LocationManager lm_TaskManagerApplication;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		lm_TaskManagerApplication = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		app_TaskManagerApplication = (TaskApplication) getApplication();
		
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
}
