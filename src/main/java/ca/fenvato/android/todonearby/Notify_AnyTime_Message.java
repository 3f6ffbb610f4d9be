package ca.fenvato.android.todonearby;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import ca.fenvato.android.todonearby.service.TaskLocalService;

public class Notify_AnyTime_Message extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView txt = new TextView(this);


		// The radius and interval come from preferences, while the minimum distance is the
		// service's fixed one and not read from settings.
		String strMessage = "Search Radius: " + getSearchRadius_Pref()
				+ " (meters)" + "\n\nTime Interval: "
				+ getTimeInterval_Pref() + " (minutes)" + "\nMini Distance: "
				+ TaskLocalService.GPS_MINIMUM_DISTANCE + " <-------------";

		txt.setText(strMessage);

		setContentView(txt);

	}

	protected long getSearchRadius_Pref() {
		SharedPreferences prefs = getSharedPreferences("mySharedPreferences_1",
				MODE_PRIVATE);
		String meters = prefs.getString("meters", "200");
		// The radius is stored as text, so a value that is not a number makes parseLong throw, and
		// onCreate throws with it.
		return Long.parseLong(meters);
	}

	protected int getTimeInterval_Pref() {
		SharedPreferences prefs = getSharedPreferences("mySharedPreferences_1",
				MODE_PRIVATE);
		String str_time_minutes = prefs.getString("minutes", "5");
		return Integer.parseInt(str_time_minutes);
	}
}
