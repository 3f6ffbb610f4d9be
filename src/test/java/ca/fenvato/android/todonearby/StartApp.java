/*
 * Launches the app's launcher activity under Robolectric, waits until it opens the next screen,
 * builds that screen too, and prints its title, the text of each tab, and the current tab's header
 * and task rows. The texts helper turns any view tree into the visible text it shows.
 */
package ca.fenvato.android.todonearby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, under Robolectric, and prints what the screen shows. Run by
 * the README's start command only (mvn -q test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity's class is loaded by name from this intent, so the test follows
		// whatever activity the manifest marks as the launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity start = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		// The start screen opens the tab screen only after its loading thread and a delayed
		// handler, so this polls until an activity start is recorded.
		Intent next = TaskTestSupport.awaitNextStarted(start);
		Activity tabs = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("== " + tabs.getTitle() + " ==");

		TabWidget tabWidget = tabs.findViewById(android.R.id.tabs);
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			System.out.println("[tab] " + texts(tabWidget.getChildTabViewAt(i)));
		}
		// The tab's content is the list activity's own window.
		Activity current = ((TabActivity) tabs).getLocalActivityManager().getCurrentActivity();
		TextView header = current.findViewById(R.id.location_text);
		System.out.println(header.getText());
		ListView list = current.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convert view makes the adapter build a new row view for each index.
			System.out.println("- " + texts(list.getAdapter().getView(i, null, list)));
		}
		System.out.println("(" + list.getAdapter().getCount() + " tasks)");
	}

	/**
	 * Walks the tree depth first: each visible TextView adds its text and a space, and hidden
	 * TextViews add nothing. Visibility is checked only on TextViews, so a hidden group's children
	 * still count. A row holding visible "Milk" and "Store" gives "Milk Store ".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
